/*
 * Feeds a ViewPager2 with one detail page for each Displayable in items, a list the host fragment
 * refills before notifying changes. Item ids are the positions themselves. While it builds a page,
 * the adapter reads the host fragment through a weak reference to pick up a pending shared-element
 * transition. Offer items become OfferDetailFragment2 pages and loyalty-scheme items become
 * LoyaltyDetailFragment pages.
 */
package app.hero;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import logging.Log2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DetailPagerAdapter extends FragmentStateAdapter {

    /**
     * Raw list of Displayable objects, filled in place by OfferDetailFragment; each entry becomes
     * one page, in list order.
     */
    public final ArrayList items;

    /**
     * Host read through a weak reference, so createFragment checks it for null before using its
     * transition settings.
     */
    public final WeakReference hostRef;

    public DetailPagerAdapter(final OfferDetailFragment windowModel) {
        super(windowModel);
        items = new ArrayList();
        hostRef = new WeakReference(windowModel);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(final int position) {
        // Ids equal positions, so after the list is replaced the ids are still 0 to size minus
        // one.
        return position;
    }

    /**
     * Creates the page of the item at position i; a page's fragment is created only once per
     * item id, and state saved when it was last removed is restored.
     */
    @Override
    public final Fragment createFragment(final int i) {
        Displayable item = (Displayable) items.get(i);
        Log2.logger.debug(new StringBuilder().append("Get item for position: ").append(i).append(" is: ").append(item.getName()).toString());

        OfferDetailFragment hostModel = (OfferDetailFragment) hostRef.get();
        DisplayAttributes displayAttributes = DisplayAttributes.emptyAttributes();
        String transitionName = null;
        // Only a page whose key is a prefix of the pending transition name takes that name and the
        // host's display attributes; e.g. key "A1" matches "A1_image". Every other page gets empty
        // attributes and a null name.
        if (hostModel != null && hostModel.transitionName != null && hostModel.transitionName.startsWith(item.getKey())) {
            transitionName = hostModel.transitionName;
            // Cleared so that pages created later do not reuse the same transition.
            hostModel.transitionName = null;
            displayAttributes = hostModel.uiConfig;
        }

        Fragment f = null;
        if (item.isOffer()) {
            f = OfferDetailFragment2.Companion.newInstance2(item, transitionName, displayAttributes, "");
        } else if (item.isLoyaltyScheme()) {
            f = LoyaltyDetailFragment.newInstance(item, transitionName, displayAttributes, "");
        }

        return f;
    }

    @Override
    public final boolean containsItem(final long itemId) {
        // Accepts exactly the ids getItemId can give for the current list; e.g. with three items,
        // ids 0, 1 and 2 are kept and 3 is not.
        return itemId >= 0L && itemId < items.size();
    }
}
