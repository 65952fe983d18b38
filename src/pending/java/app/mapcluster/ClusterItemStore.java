package app.mapcluster;

import base.BaseCache;

import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;

import geo.Point2;

import app.geometry.RectBounds;

import quadtree.QuadTree;

import java.util.LinkedHashSet;

/**
 * Keeps every item in insertion order and also indexes items spatially over the unit square. The
 * quadTree monitor guards both.
 */
public final class ClusterItemStore extends BaseCache {

    public final int maxItems;
    public final QuadTree quadTree;
    public final LinkedHashSet<SingleClusterItem> itemSet;

    public ClusterItemStore() {
        super(1);
        maxItems = 100;
        itemSet = new LinkedHashSet<>();
        quadTree = new QuadTree(new RectBounds(0.0, 1.0, 0.0, 1.0), 0);
    }


    public boolean addItem(SiteInfo item) {
        SingleClusterItem clusterItem = new SingleClusterItem(item);
        boolean added;

        synchronized (quadTree) {
            // A duplicate site is rejected here, so it is neither stored nor inserted into the
            // tree.
            added = itemSet.add(clusterItem);

            if (added) {
                QuadTree tree = quadTree;
                Point2 p = clusterItem.point;

                // Points outside the unit square stay in itemSet but never enter the tree, so
                // spatial queries never return them.
                if (tree.bounds.contains(p.x, p.y)) {
                    Point2 p1 = clusterItem.point;
                    tree.insert(p1.x, p1.y, clusterItem);
                }
            }
        }

        return added;
    }
}
