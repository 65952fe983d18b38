/*
 * Builds the cluster set for an integer zoom from the shared ClusterItemStore and keeps up to five
 * zoom levels in an LruCache. Lookups take the read lock; on a miss the write lock is taken and
 * the cache checked again, so concurrent misses on one zoom compute it once. The computation walks
 * items in insertion order under the quad tree's monitor, the same monitor taken when items
 * change. Changes are not detected here; callers that change items evict the cache themselves.
 */
package app.mapcluster;

import androidx.collection.LruCache;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.quadtree.PointQuadTree;

import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Computes cluster sets per zoom level and caches them in an LruCache.
 */
public final class ZoomClusterCache {

    public final ReentrantReadWriteLock lock;
    public final ClusterItemStore itemStore;
    public final LruCache<Integer, Set<Cluster<SiteInfo>>> cache;
    public final ExecutorService executor;

    public ZoomClusterCache(ClusterItemStore store) {
        // LruCache counts each entry as 1 by default, so at most five zoom levels are kept, the
        // least recently used dropped first.
        cache = new LruCache<>(5);
        lock = new ReentrantReadWriteLock();
        executor = Executors.newCachedThreadPool();
        itemStore = store;
    }

    public Set<Cluster<SiteInfo>> getClusters(int zoom) {
        ReentrantReadWriteLock r = lock;
        ((ReadWriteLock) r).readLock().lock();

        LruCache<Integer, Set<Cluster<SiteInfo>>> c = cache;
        Set<Cluster<SiteInfo>> value = c.get(zoom);

        ((ReadWriteLock) r).readLock().unlock();

        // A ReentrantReadWriteLock cannot upgrade a read lock, so it is released before the write
        // lock is taken; another thread may fill the entry in between, hence the second get.
        if (value == null) {
            ((ReadWriteLock) r).writeLock().lock();
            value = c.get(zoom);

            if (value == null) {

                ClusterItemStore itemStore = this.itemStore;
                int itemsPerTile = itemStore.maxItems;
                // scale is 2 to the zoom: zoom 0 gives 1, zoom 10 gives 1024.
                double scale = Math.pow(2, (int) (float) zoom);
                double logicalTileSize = itemsPerTile / scale;
                // Worked example: maxItems 100 at zoom 10 gives 100 / 1024 ≈ 0.0977, then / 256 ≈
                // 0.000381 of the unit square; at zoom 0 it is 100 / 256 ≈ 0.39.
                double pixelTileSize = logicalTileSize / 256;
                HashSet<SingleClusterItem> visited = new HashSet<>();
                value = new HashSet<>();

                HashMap<SingleClusterItem, Double> clusterMinDist = new HashMap<>();
                HashMap<SingleClusterItem, StaticCluster> itemToCluster = new HashMap<>();

                PointQuadTree<SingleClusterItem> quadTree = itemStore.quadTree;
                synchronized (quadTree) {
                    for (SingleClusterItem item : itemStore.itemSet) {
                        // Items already placed in a cluster at this zoom are never used as new
                        // centers.
                        if (visited.contains(item)) {
                            continue;
                        }

                        // The search box is centred on this item and is pixelTileSize wide along
                        // each axis.
                        double half = pixelTileSize / 2;

                        Point p = item.point;
                        double px = p.x;
                        double py = p.y;
                        Bounds rec = new Bounds(
                                px - half,
                                px + half,
                                py - half,
                                py + half
                        );

                        Collection<SingleClusterItem> inRec = quadTree.search(rec);

                        // A box holding only the item itself makes it its own cluster, and its
                        // recorded distance 0 makes later centers skip it.
                        if (inRec.size() == 1) {
                            value.add(item);
                            visited.add(item);
                            clusterMinDist.put(item, 0D);
                        } else {
                            // The cluster is placed at the seed item's geographic position, not at
                            // the average of its members.
                            StaticCluster cluster = new StaticCluster(item.cluster.position);
                            value.add(cluster);

                            // Each item goes to the nearest cluster center found so far
                            for (SingleClusterItem clusterItem : inRec) {
                                Double currentDist = clusterMinDist.get(clusterItem);
                                Point ip = item.point;
                                double dx = clusterItem.point.x - ip.x;
                                double dy = clusterItem.point.y - ip.y;
                                double distance = dx * dx + dy * dy;

                                // On a tie the item moves to the newer cluster, since only a
                                // strictly smaller stored distance skips it. Example: an item at
                                // squared distance 4e-8 from an earlier center and 1e-8 from this
                                // one is removed from the earlier cluster and added here.
                                if (currentDist != null) {
                                    if (currentDist < distance) {
                                        continue;
                                    }
                                    itemToCluster.get(clusterItem).items.remove(clusterItem.cluster);
                                }
                                clusterMinDist.put(clusterItem, distance);
                                cluster.items.add(clusterItem.cluster);
                                itemToCluster.put(clusterItem, cluster);
                            }

                            // Every item in the box is marked visited, including those that stayed
                            // with a nearer earlier cluster.
                            visited.addAll(inRec);
                        }
                    }
                }

                // The finished set is cached under the integer zoom while the write lock is still
                // held.
                c.put(zoom, value);
            }

            ((ReadWriteLock) r).writeLock().unlock();
        }

        return value;
    }
}
