/*
 * Holds the web links of one site exactly as read from JSON, each null when absent, and returns
 * them through the Attributes getters. Nothing here checks that a value is a well-formed address.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.Attributes;

import java.io.Serializable;

/**
 * Site links as read from JSON.
 */
public class AttributesResource implements Attributes, Serializable {

    /**
     * Each link is kept as a string, so a caller that opens one must handle null or malformed text
     * itself.
     */
    private String bookingURL;
    private String eventsURL;
    private String image360URL;
    private String takeawayURL;
    private String websiteURL;

    @Override
    public String getBookingURL() {
        return bookingURL;
    }

    @Override
    public String getEventsURL() {
        return eventsURL;
    }

    @Override
    public String getImage360URL() {
        return image360URL;
    }

    @Override
    public String getTakeawayURL() {
        return takeawayURL;
    }

    @Override
    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setBookingURL(String bookingURL) {
        this.bookingURL = bookingURL;
    }

    public void setEventsURL(String eventsURL) {
        this.eventsURL = eventsURL;
    }

    public void setImage360URL(String image360URL) {
        this.image360URL = image360URL;
    }

    public void setTakeawayURL(String takeawayURL) {
        this.takeawayURL = takeawayURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }
}
