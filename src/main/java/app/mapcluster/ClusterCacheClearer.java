/*
 * Adapts the map utility's Algorithm interface to a ZoomClusterCache: add, remove and update calls
 * go to the cache's ClusterItemStore, and every change that alters the item set evicts all cached
 * zoom levels so the next getClusters recomputes. The item set and quad tree are changed together
 * under the quad tree's monitor, as in ClusterItemStore.addItem. getClusters truncates the float
 * zoom, so 10.2 and 10.9 share the set cached for 10. zoomCache must be assigned before any item
 * or cluster call.
 */
package app.mapcluster;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.quadtree.PointQuadTree;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The site map's clustering algorithm: the sites are kept in zoomCache's item store and clustered
 * per zoom level there. Callers that change the items hold lock's write lock.
 */
public final class ClusterCacheClearer implements Algorithm<SiteInfo> {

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

    @Override
    public void lock() {
        lock.writeLock().lock();
    }

    @Override
    public boolean addItem(SiteInfo item) {
        // Eviction happens only when the item was new; re-adding an equal SiteInfo leaves cached
        // clusters intact.
        boolean added = zoomCache.itemStore.addItem(item);
        if (added) {
            zoomCache.cache.evictAll();
        }
        return added;
    }

    @Override
    public boolean addItems(Collection<SiteInfo> items) {
        boolean added = false;
        for (SiteInfo item : items) {
            // |= rather than || keeps iterating, so every item is offered even after a success;
            // the result is true when any was added.
            added |= addItem(item);
        }
        return added;
    }

    @Override
    public void clearItems() {
        clearAll();
    }

    @Override
    public boolean removeItem(SiteInfo item) {
        // A fresh wrapper finds the stored one because SingleClusterItem equality and hash use
        // only the wrapped SiteInfo.
        SingleClusterItem clusterItem = new SingleClusterItem(item);
        ClusterItemStore store = zoomCache.itemStore;
        boolean removed;
        synchronized (store.quadTree) {
            removed = store.itemSet.remove(clusterItem);
            if (removed) {
                store.quadTree.remove(clusterItem);
            }
        }
        if (removed) {
            zoomCache.cache.evictAll();
        }
        return removed;
    }

    @Override
    public boolean removeItems(Collection<SiteInfo> items) {
        boolean removed = false;
        for (SiteInfo item : items) {
            removed |= removeItem(item);
        }
        return removed;
    }

    @Override
    public boolean updateItem(SiteInfo item) {
        // Short-circuit: an absent item is not added and false is returned; otherwise a new
        // wrapper is built, so a changed position gets a newly projected point.
        return removeItem(item) && addItem(item);
    }

    @Override
    public Set<? extends Cluster<SiteInfo>> getClusters(float zoom) {
        return zoomCache.getClusters((int) zoom);
    }

    @Override
    public Collection<SiteInfo> getItems() {
        ClusterItemStore store = zoomCache.itemStore;
        ArrayList<SiteInfo> items = new ArrayList<>();
        // Copies under the tree's monitor, so the returned list keeps the set's insertion order
        // and is unaffected by later changes.
        synchronized (store.quadTree) {
            for (SingleClusterItem clusterItem : store.itemSet) {
                items.add(clusterItem.cluster);
            }
        }
        return items;
    }

    /** The clustering distance is the item store's, fixed. */
    @Override
    public void setMaxDistanceBetweenClusteredItems(int maxDistance) {
    }

    @Override
    public int getMaxDistanceBetweenClusteredItems() {
        // Returns maxItems (100), the value ZoomClusterCache divides by the zoom scale to size its
        // search box.
        return zoomCache.itemStore.maxItems;
    }
}
