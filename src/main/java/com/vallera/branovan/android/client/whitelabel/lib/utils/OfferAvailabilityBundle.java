/*
 * Exposes an offer availability by reading strings from a Bundle each time a getter is called,
 * without caching. A key that is absent yields null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.OfferAvailability;

public final class OfferAvailabilityBundle implements OfferAvailability
{
    public final Bundle bundle;

    public OfferAvailabilityBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getDay()
    {
        // The day is read from the key oa.key, not from a key named after the day.
        return bundle.getString("oa.key");
    }

    @Override
    public final String getEndTime()
    {
        return bundle.getString("oa.endtime");
    }

    @Override
    public final String getStartTime()
    {
        return bundle.getString("oa.starttime");
    }
}
