/*
 * Serves a paged, tag-filtered list of displayables to a swipe view and asks the SDK for the next
 * page when the view reads near the end. The list starts from the store's saved search results
 * minus saved items. Replies go to SearchResultListener, which merges them into the store and sets
 * hasMore. Only a weak reference to the update handler is held, so this source does not keep it
 * alive.
 */
package app.camera;

import app.actions.DataUpdateListener;
import app.hero.SwipeUpdateHandler;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import logging.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public final class SearchResultsSource implements SearchDataSource {

    public final WhiteLabelApplication app;
    public final String tag;
    public final ArrayList<Displayable> items;
    public WeakReference<SwipeUpdateHandler> listener;
    public boolean hasMore;
    public final SearchResultListener messageListener;

    public SearchResultsSource(WhiteLabelApplication app, String tag) {
        // hasMore starts true so the first read near the end can trigger a search.
        hasMore = true;
        DataUpdateListener dataListener = new DataUpdateListener(this, 8);
        messageListener = new SearchResultListener(this);
        this.app = app;
        this.tag = tag;
        items = new ArrayList<>();

        if (tag == null) {
            // A null tag loads the untagged list; a non-null tag loads that tag's stored search
            // results.
            items.addAll(AppUtils.excludeSavedDisplayables(
                    app.dataStore.getList("list.searchdisp."), app));
        } else {
            items.addAll(AppUtils.excludeSavedDisplayables(
                    app.dataStore.getSearchDisplayables(tag), app));
        }

        app.dataStore.addListener(dataListener);
    }

    @Override
    public ArrayList<Displayable> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public void setListener(SwipeUpdateHandler heroFragment) {
        listener = new WeakReference<>(heroFragment);
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public Displayable getItem(int position) {
        Displayable displayable = null;

        // A position past the end yields null, but the search check below still runs.
        if (position < items.size()) {
            displayable = items.get(position);
        }

        int size = items.size();
        String logMessage = "Considering search, tag:" + tag
                + " position:" + position
                + " count:" + items.size()
                + " possibly more:" + hasMore;
        Log2.logger.debug(logMessage);

        // Fetch the next page only when close to the end of the list
        if (!hasMore || position < size - 2) {
            Log2.logger.debug(AuthorityHelpersKt.body("Not searching for tag:", tag));
            return displayable;
        }

        AppSettings settings = app.dataStore.getConfiguration();
        int pageSize = settings.configuration.getInt("pageSize", 20);
        double radius = settings.getSearchRadius();

        Search.Builder builder = new Search.Builder();
        builder.setLocation(app.locationProvider.getLocation());
        builder.setDistance(radius);

        int fromIndex = 0;

        // The next page starts after the items already held.
        if (size >= pageSize) {
            fromIndex = size;
        }

        builder.setFrom(fromIndex);
        builder.setSize(pageSize);
        builder.setTags(Collections.singletonList(tag));

        // The call returns before results arrive; each call that reaches this point starts another
        // search, and the returned item reflects the list as it is now.
        app.sdk.search(messageListener, builder.build());

        return displayable;
    }

    /**
     * Offers are matched by offer key, the transaction id unused, and other displayables by their
     * own key; entries with a null key are skipped. No match returns 0, which cannot be told apart
     * from a match at position 0.
     */
    @Override
    public int indexOfItem(String itemKey, String transactionId) {
        int index = 0;

        for (Displayable displayable : items) {
            if (displayable.getKey() == null) {
                continue;
            }

            if (displayable.isOffer()) {
                Offer offer = (Offer) displayable.item;
                if (offer.getOfferKey().equals(itemKey)) {
                    index = items.indexOf(displayable);
                    break;
                }
            } else if (displayable.getKey().equals(itemKey)) {
                index = items.indexOf(displayable);
                break;
            }
        }

        return index;
    }
}
