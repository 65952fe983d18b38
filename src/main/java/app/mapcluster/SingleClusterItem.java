/*
 * Wraps one SiteInfo as both a one-item cluster and a quad tree point, projecting its position
 * onto the unit square once at construction. Equality and hash follow the wrapped SiteInfo alone,
 * which lets removal build a new wrapper to find an existing site.
 */
package app.mapcluster;

import com.google.android.gms.maps.model.LatLng;

import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public final class SingleClusterItem implements Cluster<SiteInfo>, PointQuadTree.Item {
    public final Set<SiteInfo> items;
    public final SiteInfo cluster;
    public final Point point;
    public final LatLng position;

    public SingleClusterItem(SiteInfo item) {
        cluster = item;
        position = item.position;
        // Spherical Mercator projection onto the unit square
        double lon = position.longitude;
        // Longitude -180 maps to 0, 0 to 0.5 and 180 to 1.
        double nx = lon / 360 + 0.5;
        double lat = position.latitude;
        double sinLat = Math.sin(Math.toRadians(lat));
        double ny = 0.5 * Math.log((1 + sinLat) / (1 - sinLat));
        // Latitude 0 gives 0.5 and northern latitudes give smaller values; latitudes near 90 or
        // -90 push the value toward minus or plus infinity.
        ny = 0.5 - ny / (2 * Math.PI);
        // A scale of 1 keeps the point in the unit square that ClusterItemStore's tree covers.
        double unitSample = 1 * 1;
        point = new Point(nx * unitSample, ny * unitSample);
        // A singleton set, matching the constant size 1 reported by getSize.
        items = Collections.singleton(item);
    }

    @Override
    public Collection<SiteInfo> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public Point getPoint() {
        return point;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SingleClusterItem)) {
            return false;
        }

        return ((SingleClusterItem) object).cluster.equals(this.cluster);
    }

    @Override
    public int hashCode() {
        return cluster.hashCode();
    }
}
