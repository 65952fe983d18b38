package com.vallera.branovan.android.sdk.model;

/**
 * Links shown on a site's page.
 */
public interface Attributes {
    String getBookingURL();

    String getEventsURL();

    String getImage360URL();

    String getTakeawayURL();

    String getWebsiteURL();
}
