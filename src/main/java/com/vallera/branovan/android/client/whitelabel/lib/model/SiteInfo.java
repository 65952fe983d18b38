/*
 * Adapts a Site to the maps clustering library's ClusterItem. The position is computed once, at
 * construction, from the site's location, and a site without a location gets a null position.
 * Title and snippet come from the site's name and description. A null z-index leaves marker
 * stacking to the library's default.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.vallera.branovan.android.sdk.model.Site;

public final class SiteInfo implements ClusterItem {
    public final LatLng position;
    public final Site site;

    /**
     * The site must be non-null, since its location is read here.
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

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSnippet() {
        return getDescription();
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
