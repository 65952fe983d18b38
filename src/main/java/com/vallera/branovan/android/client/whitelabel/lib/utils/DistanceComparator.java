package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.location.Location;

import java.util.Comparator;

/**
 * Orders displayables by their distance from a location, nearest first. Items without a location
 * go last.
 */
public final class DistanceComparator implements Comparator<Displayable> {
    public final Location location;

    public DistanceComparator(Location location) {
        this.location = location;
    }

    @Override
    public int compare(Displayable a, Displayable b) {
        return Float.compare(distanceTo(a), distanceTo(b));
    }

    private float distanceTo(Displayable displayable) {
        final Location itemLocation = displayable == null ? null : displayable.getLocation3();
        return itemLocation == null ? Float.MAX_VALUE : location.distanceTo(itemLocation);
    }
}
