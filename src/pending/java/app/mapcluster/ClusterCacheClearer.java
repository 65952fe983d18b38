package app.mapcluster;

import base.BaseCache;

import quadtree.QuadTree;

import java.util.Set;

public final class ClusterCacheClearer extends BaseCache {

    public ZoomClusterCache zoomCache;

    public ClusterCacheClearer(int bufferSize) {
        super(bufferSize);
    }

    /**
     * zoomCache must be assigned before this is called. Items and tree are emptied under the tree
     * monitor. Evicting every zoom then forces the next getClusters call to recompute from the
     * empty store.
     */
    public void clearAll() {
        ZoomClusterCache zoom = this.zoomCache;
        ClusterItemStore store = zoom.itemStore;

        synchronized (store.quadTree) {
            store.itemSet.clear();

            QuadTree tree = store.quadTree;
            tree.root = null;

            Set items = tree.items;
            if (items != null) {
                items.clear();
            }
        }

        zoom.cache.evictAll();
    }
}
