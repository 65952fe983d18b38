/*
 * Holds the map's sites twice: as an insertion-ordered set for iteration and membership, and as a
 * quad tree over the unit square, which matches SingleClusterItem's projected points, for range
 * search. addItem inserts into the tree only when the set accepted the item, both under the tree's
 * monitor, so the two stay in step.
 */
package app.mapcluster;

import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.LinkedHashSet;

public final class ClusterItemStore {

    public final int maxItems;
    public final PointQuadTree<SingleClusterItem> quadTree;
    public final LinkedHashSet<SingleClusterItem> itemSet;

    public ClusterItemStore() {
        maxItems = 100;
        itemSet = new LinkedHashSet<>();
        quadTree = new PointQuadTree<>(new Bounds(0.0, 1.0, 0.0, 1.0));
    }


    public boolean addItem(SiteInfo item) {
        SingleClusterItem clusterItem = new SingleClusterItem(item);
        boolean added;

        synchronized (quadTree) {
            added = itemSet.add(clusterItem);

            if (added) {
                PointQuadTree<SingleClusterItem> tree = quadTree;

                tree.add(clusterItem);
            }
        }

        return added;
    }
}
