/*
 * Exposes a site backed by a Bundle, reading each field under an s. key when its getter is called.
 * Address, attributes and opening hours are rebuilt from child Bundles through ModelUtils
 * bundlers, and the location is read as a Parcelable. The pod list and site group key list become
 * an empty list when their keys are absent.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.location.Location;
import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.Address;
import com.vallera.branovan.android.sdk.model.Attributes;
import com.vallera.branovan.android.sdk.model.OpeningHours;
import com.vallera.branovan.android.sdk.model.Site;

import java.util.Collections;
import java.util.List;

public final class SiteBundle implements Site
{
    public final Bundle bundle;

    public SiteBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getAccountKey()
    {
        return bundle.getString("s.accountkey");
    }

    @Override
    public final Address getAddress()
    {
        // The child Bundle is passed on even when it is missing, so AddressBundler decides what a
        // null Bundle means; attributes and opening hours work the same way.
        return (new ModelUtils.AddressBundler(bundle.getBundle("s.address"))).getAddress();
    }

    @Override
    public final Attributes getAttributes()
    {
        return (new ModelUtils.AttributesBundler(bundle.getBundle("s.attributes"))).getAttributes();
    }

    @Override
    public final String getContactEmail()
    {
        return bundle.getString("s.email");
    }

    @Override
    public final String getContactName()
    {
        return bundle.getString("s.contactname");
    }

    @Override
    public final String getContactPhone()
    {
        return bundle.getString("s.tel");
    }

    @Override
    public final String getDescription()
    {
        return bundle.getString("s.desc");
    }

    @Override
    public final String getImageUrl()
    {
        return bundle.getString("s.imageurl");
    }

    @Override
    public final Location getLocation()
    {
        // The cast expects the stored Parcelable to be a Location; an absent key gives null.
        return (Location)bundle.getParcelable("s.location");
    }

    @Override
    public final String getLocationRadius()
    {
        return bundle.getString("s.locationRadius");
    }

    @Override
    public final String getName()
    {
        return bundle.getString("s.name");
    }

    @Override
    public final String getOpeningDetails()
    {
        return bundle.getString("s.openingdetails");
    }

    @Override
    public final OpeningHours getOpeningHours()
    {
        return (new ModelUtils.OpeningHoursBundler(bundle.getBundle("s.ohours"))).getOpeningHours();
    }

    @Override
    public final List getPods()
    {
        // Checking containsKey first turns an absent key into an immutable empty list, while a key
        // that is present with a null value still returns null.
        if (bundle.containsKey("s.pods"))
        {
            return bundle.getStringArrayList("s.pods");
        } else
        {
            return Collections.emptyList();
        }
    }

    @Override
    public final List getSiteGroupKeys()
    {
        if (bundle.containsKey("s.sg"))
        {
            return bundle.getStringArrayList("s.sg");
        } else
        {
            return Collections.emptyList();
        }
    }

    @Override
    public final String getSiteKey()
    {
        return bundle.getString("s.sitekey");
    }

    @Override
    public final boolean isHidden()
    {
        // An absent hidden flag reads as false, so a site counts as visible unless the key is set
        // to true.
        return bundle.getBoolean("s.hidden");
    }
}
