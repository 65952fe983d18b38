/*
 * Applies a site search result to the site search fragment: on success it replaces the fragment's
 * items, passes them to its listener and refreshes the results, and it may also cache the sites in
 * the data store. Other result types are ignored.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.Site;

import consumer.ListenerBase;

import java.util.ArrayList;
import java.util.List;

public final class SiteSearchPresenter extends ListenerBase {
    public final SiteSearchFragment fragment;

    public SiteSearchPresenter(final SiteSearchFragment fragment, final SiteSearchFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Object message) {
        final SearchResultMessage searchResultMessage = (SearchResultMessage) message;
        if (searchResultMessage.getType() == SearchResultMessage.Type.SUCCESS) {
            final List<Site> sites = searchResultMessage.getResult().getSites();
            if (!sites.isEmpty()) {
                // Only the sites that AppUtils treats as visible are shown.
                this.fragment.items = AppUtils.filterVisibleSites(sites);
                this.fragment.listener.setItems(this.fragment.items);
                this.fragment.refreshResults();
            }
            else {
                // An empty result still clears the shown items, using a new mutable list.
                this.fragment.items = new ArrayList<Site>();
                this.fragment.listener.setItems(this.fragment.items);
                this.fragment.refreshResults();
            }
            // Cache the unfiltered site list once, when nothing is stored yet
            if (this.fragment.getWhiteLabelApplication().dataStore.getList("list.sites").isEmpty()
                    && searchResultMessage.getSearch().getSearchText() == null) {
                // A search that has search text is never cached, even when the store is empty.
                this.fragment.getWhiteLabelApplication().dataStore.setSites(sites);
            }
        }
    }
}
