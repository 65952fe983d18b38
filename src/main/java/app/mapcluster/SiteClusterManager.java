package app.mapcluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

/**
 * The site map's cluster manager. It clusters with this package's algorithm, which MapUpdateTask
 * fills directly under the algorithm's lock before asking for a new clustering.
 */
public final class SiteClusterManager extends ClusterManager<SiteInfo> {
    public final ClusterCacheClearer algorithm;

    public SiteClusterManager(Context context, GoogleMap map) {
        super(context, map);
        algorithm = new ClusterCacheClearer(0);
        algorithm.zoomCache = new ZoomClusterCache(new ClusterItemStore());
        setAlgorithm(algorithm);
    }
}
