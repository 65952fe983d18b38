package app.mapcluster;

import com.google.maps.android.quadtree.PointQuadTree;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ClusterCacheClearer {

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public ZoomClusterCache zoomCache;

    public ClusterCacheClearer(int bufferSize) {
    }

    /**
     * Releases the write lock that callers take through lock before changing the items.
     */
    public void unlock() {
        lock.writeLock().unlock();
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

            PointQuadTree<SingleClusterItem> tree = store.quadTree;
            tree.clear();
        }

        zoom.cache.evictAll();
    }
}
