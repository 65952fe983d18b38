/*
 * A multi-site cluster at a fixed center, built by ZoomClusterCache when several sites fall inside
 * one search box. Its item set is filled after construction and can lose sites that move to a
 * nearer cluster. Equality and hash combine the center with the current item set.
 */
package app.mapcluster;

import com.google.android.gms.maps.model.LatLng;

import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import com.google.maps.android.clustering.Cluster;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class StaticCluster implements Cluster<SiteInfo> {
    /**
     * LinkedHashSet keeps sites in the order they were assigned.
     */
    public final LinkedHashSet<SiteInfo> items = new LinkedHashSet<>();
    public final LatLng center;

    public StaticCluster(LatLng center) {
        this.center = center;
    }

    @Override
    public Collection<SiteInfo> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public LatLng getPosition() {
        return center;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StaticCluster)) {
            return false;
        }

        StaticCluster other = (StaticCluster) object;
        return other.center.equals(this.center) && other.items.equals(this.items);
    }

    @Override
    public int hashCode() {
        return center.hashCode() + items.hashCode();
    }

    @Override
    public String toString() {
        return "StaticCluster{" +
                "mCenter=" + center +
                ", mItems.size=" + items.size() +
                '}';
    }
}
