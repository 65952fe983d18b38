package com.vallera.branovan.android.sdk.model;

import com.vallera.branovan.android.lib.resource.core.BeaconResource;

/**
 * A beacon or geofence known to the server. The identifiers (uuid, major, minor, siteKey) are the
 * ones the device saw; screen, message, resource, location and post are what the server attached.
 */
public interface Beacon {

    /**
     * A geofence is reported as a beacon carrying only its site key.
     */
    static Beacon get(final String siteKey) {
        final BeaconResource beacon = new BeaconResource();
        beacon.setSiteKey(siteKey);
        return beacon;
    }

    String getUuid();

    String getMajor();

    String getMinor();

    String getSiteKey();

    String getScreen();

    String getMessage();

    String getResource();

    String getLocation();

    boolean isPost();
}
