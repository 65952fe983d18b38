/*
 * Carries one beacon sighting in both directions. uuid, major, minor and siteKey identify the
 * beacon; username and consumerKey must be set by the caller; screen, message, resource, location
 * and post are filled from the server's answer. DwellTimeResource extends this class and copies
 * the same four identifiers in its own get.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.Beacon;

/**
 * Beacon as sent in a beacon check and read back from the server. username and consumerKey name
 * the consumer (or, with none signed in, the device) that saw the beacon.
 */
public class BeaconResource implements Beacon {
    private String uuid;
    private String major;
    private String minor;
    private String siteKey;
    /**
     * get does not copy username or consumerKey, so both stay null until set.
     */
    private String username;
    private String consumerKey;
    /**
     * The fields from here down come back in the answer and are returned through the Beacon
     * getters.
     */
    private String screen;
    private String message;
    private String resource;
    private String location;
    /**
     * As a primitive, post reads false when the answer leaves it out.
     */
    private boolean post;

    /**
     * Copies the identifiers of any Beacon; the server's answer fields stay unset.
     */
    public static BeaconResource get(final Beacon beacon) {
        // A null beacon throws NullPointerException at the first getter call.
        final BeaconResource resource = new BeaconResource();
        resource.setUuid(beacon.getUuid());
        resource.setMajor(beacon.getMajor());
        resource.setMinor(beacon.getMinor());
        resource.setSiteKey(beacon.getSiteKey());
        return resource;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getMajor() {
        return major;
    }

    public void setMajor(final String major) {
        this.major = major;
    }

    @Override
    public String getMinor() {
        return minor;
    }

    public void setMinor(final String minor) {
        this.minor = minor;
    }

    @Override
    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(final String siteKey) {
        this.siteKey = siteKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(final String consumerKey) {
        this.consumerKey = consumerKey;
    }

    @Override
    public String getScreen() {
        return screen;
    }

    public void setScreen(final String screen) {
        this.screen = screen;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    @Override
    public String getResource() {
        return resource;
    }

    public void setResource(final String resource) {
        this.resource = resource;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    @Override
    public boolean isPost() {
        return post;
    }

    public void setPost(final boolean post) {
        this.post = post;
    }
}
