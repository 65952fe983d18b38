/*
 * Immutable latitude/longitude pair that Jackson writes as a single "lat,lon" string through its
 * @JsonValue getter; the separate coordinate getters are hidden from JSON.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonIgnore;

import android.location.Location;

public class LocationResource {
    private final double latitude;
    private final double longitude;

    public LocationResource(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns null for a null Location instead of throwing.
     */
    @JsonIgnore public static LocationResource get(Location location) {
        LocationResource ret = null;

        if (location != null) {
            ret = new LocationResource(location.getLatitude(), location.getLongitude());
        }

        return ret;
    }

    @JsonIgnore public double getLatitude() {
        return latitude;
    }

    @JsonValue public String getLocationStr() {
        // Uses Java's default double formatting: 51.5 and -0.12 give "51.5,-0.12", while 0.0001 is
        // written as "1.0E-4".
        return latitude + "," + longitude;
    }

    @JsonIgnore public double getLongitude() {
        return longitude;
    }

}
