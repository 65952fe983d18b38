package com.vallera.branovan.android.client.whitelabel.lib.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.vallera.branovan.android.sdk.model.Site;

public final class SiteInfo {
    public final LatLng position;
    public final Site site;

    /**
     * site must be non-null here, because getLocation is called on it. position stays null for a
     * site without a location.
     */
    public SiteInfo(Site site) {
        this.site = site;

        Location location = site.getLocation();
        this.position = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    public final String getName() {
        Site site = this.site;
        return site != null ? site.getName() : null;
    }

    public final String getDescription() {
        Site site = this.site;
        return site != null ? site.getDescription() : null;
    }
}
