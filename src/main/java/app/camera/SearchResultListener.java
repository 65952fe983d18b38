/*
 * Handles the SDK's reply to a tagged search started by SearchResultsSource: successful results
 * are merged into the ConfigStore's list for the source's tag, and the source's hasMore flag is
 * recomputed from how many offers or loyalty cards the page held. The owner's tag, app and hasMore
 * fields are the shared state; nothing is returned.
 */
package app.camera;

import app.config.ConfigStore;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;

import logging.Log2;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchResultListener implements MessageListener<SearchResultMessage> {

    public final SearchResultsSource owner;

    public SearchResultListener(SearchResultsSource source) {
        owner = source;
    }

    @Override
    public void onMessage(SearchResultMessage message) {
        Log2.logger.debug("Search result: " + message.getType());

        // Any non-success reply leaves both the stored list and hasMore unchanged.
        if (message.getType() != SearchResultMessage.Type.SUCCESS) {
            return;
        }

        ArrayList<Displayable> results = new ArrayList<>(AppUtils.filterDisplayables(
                message.getResult().getNearby()));
        Log2.logger.debug("Search result disps: " + results.size());

        SearchResultsSource source = owner;
        WhiteLabelApplication app = source.app;
        ConfigStore store = app.dataStore;
        String tag = source.tag;

        // The merge runs while holding the store's monitor, so it does not interleave with other
        // code synchronizing on the same store. A null tag skips the merge but still updates
        // hasMore below.
        synchronized (store) {
            if (tag != null) {
                ArrayList<Displayable> existing =
                        new ArrayList<>(store.getSearchDisplayables(tag));

                HashMap<String, Integer> index = new HashMap<>();

                int pos = 0;
                for (Displayable d : existing) {
                    index.put(d.getKey(), pos++);
                }

                for (Displayable d : results) {
                    if (!index.containsKey(d.getKey())) {
                        existing.add(d);
                    } else {
                        int idx = index.get(d.getKey());
                        boolean incomingNull = d.getSite2() == null;
                        boolean currentNotNull = existing.get(idx).getSite2() != null;

                        // Worked example: stored [A, B] and results [B2, C], where B2 shares B's
                        // key, give [A, B2, C]; B is kept instead when B2 has no site and B has
                        // one. index records positions of the stored list only.
                        if (incomingNull && currentNotNull) {
                            continue;
                        }

                        existing.set(idx, d);
                    }
                }
                // The merged list replaces the stored one, which tells the store's listeners.
                store.setSearchDisplayables(tag, existing);
            }
        }

        int pageSize = owner.app.dataStore.getConfiguration()
                .configuration
                .getInt("pageSize", 20);

        int offers = 0;
        int cards = 0;

        for (Displayable d : results) {
            if (d.isOffer()) {
                offers++;
            } else if (d.isLoyaltyScheme()) {
                cards++;
            }
        }

        // More pages are expected only when this page's offers or loyalty cards number exactly
        // pageSize. With pageSize 20, 20 offers gives true, while 19 gives false. Items that are
        // neither kind are not counted.
        owner.hasMore = offers == pageSize || cards == pageSize;

        if (!owner.hasMore) {
            Log2.logger.debug(
                    "As have no more items to fetch based on page size calculations, marking tag as visited",
                    new Object[0]
            );
        }
    }
}
