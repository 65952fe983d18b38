package com.vallera.branovan.android.sdk.model;

import android.location.Location;

import java.util.List;

/**
 * A physical site (shop, venue) that offers and loyalty schemes can be tied to.
 */
public interface Site {
    String getAccountKey();

    Address getAddress();

    Attributes getAttributes();

    String getContactEmail();

    String getContactName();

    String getContactPhone();

    String getDescription();

    String getImageUrl();

    Location getLocation();

    String getLocationRadius();

    String getName();

    String getOpeningDetails();

    OpeningHours getOpeningHours();

    List<String> getPods();

    List<String> getSiteGroupKeys();

    String getSiteKey();

    boolean isHidden();
}
