/*
 * Opens the first hit of a search result on the home view, with the branch chosen by kind: 0 offer
 * details, 1 loyalty-scheme menu, 2 site location, 3 hero image, and any other value a site by
 * key. The view comes from the forwarder's navigator reference and can be null. Offers and sites
 * also update the forwarder's shared ConfigStore cache while locking the store. A missing or
 * wrong-typed first hit calls onScreenResourceForwardingFailed.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.config.ConfigStore;
import app.camera.HomeView;
import logging.Log2;

public final class SearchResultHandler extends SearchResultListener {
    /**
     * Fixed at construction; onSearchResult switches on it each time.
     */
    public final int kind;
    public final DeepLinkForwarder forwarder;
    public final DisplayAttributes origin;

    public SearchResultHandler(DeepLinkForwarder forwarder, HomeView navigationCallbacks, DisplayAttributes loc, int kind) {
        super(navigationCallbacks);
        this.kind = kind;
        this.forwarder = forwarder;
        this.origin = loc;
    }

    private void addRecentSite(SearchResultMessage data) {
        List<Site> sites = data.getResult().getSites();
        // The view is checked before the cache, so if the view is gone the site is not cached
        // either.
        HomeView view = (HomeView) this.forwarder.getNavigatorRef().get();
        if (view == null) {
            return;
        }

        if (sites != null && !sites.isEmpty()) {
            Site site = sites.get(0);
            ConfigStore configStore = this.forwarder.getPoshCache();
            // The store is locked for the whole read-copy-replace, so two handlers do not
            // overwrite each other's list.
            synchronized (configStore) {
                if (site != null) {
                    // Works on a copy and then replaces the cached list with setSites.
                    List<Site> list = new ArrayList<Site>(configStore.getSites());
                    Iterator it = list.iterator();

                    // Drop every cached entry for the same site before adding the fresh one.
                    while (it.hasNext()) {
                        Site site2 = (Site) it.next();
                        // Entries with a null key are always kept. Example: cached [A(k), B(m),
                        // C(k)] plus a new site with key k gives [B, new].
                        if (site2.getSiteKey() != null && site2.getSiteKey().equals(site.getSiteKey())) {
                            it.remove();
                        }
                    }

                    list.add(site);
                    configStore.setSites(list);
                }
            }

            view.showLocation(Displayable.wrap(site), this.origin);
            return;
        }

        // Reached when the result has no sites or an empty list.
        view.onScreenResourceForwardingFailed();
    }


    @Override // com.vallera.branovan.android.client.whitelabel.lib.utils.SearchResultListener
    public final void onSearchResult(SearchResultMessage data) {
        switch (this.kind) {
            case 0: {
                List<Object> nearby = data.getResult().getNearby();
                HomeView homeView = (HomeView) this.forwarder.getNavigatorRef().get();
                if (homeView == null) {
                    return;
                }

                // Only the first nearby item is considered; any others are ignored.
                if (nearby != null && !nearby.isEmpty()) {
                    Object o = nearby.get(0);
                    if (o instanceof Offer) {
                        Offer offer = (Offer) o;
                        Displayable wrapped = Displayable.wrap(offer);

                        List<Tag> tags = offer.getTags();
                        // A null tag list counts as empty, so the details still open but no tag
                        // list is updated.
                        Iterator<Tag> it = (tags == null ? Collections.<Tag>emptyList() : tags).iterator();
                        while (it.hasNext()) {
                            Displayable wrapped2 = Displayable.wrap(nearby.get(0));
                            ConfigStore configStore = this.forwarder.getPoshCache();
                            String name = it.next().getName();
                            synchronized (configStore) {
                                // For each tag, the offer's first matching entry is removed and
                                // the offer is appended at the end. Example: tag list [P, offer,
                                // Q] becomes [P, Q, offer].
                                List<Displayable> list = new ArrayList<Displayable>(configStore.getSearchDisplayables(name));
                                Iterator it2 = list.iterator();
                                while (it2.hasNext()) {
                                    if (((Displayable) it2.next()).isSameAs(wrapped2)) {
                                        it2.remove();
                                        break;
                                    }
                                }

                                list.add(wrapped2);
                                configStore.setSearchDisplayables(name, list);
                            }
                        }

                        // Runs only after every tag list has been updated.
                        homeView.showItemDetails(wrapped, this.origin);
                        return;
                    }

                    // The first item was not an Offer; this is logged as an error, while an empty
                    // list below is only a warning.
                    String str = "Problem with server data, got: " + o + " instead of offer";
                    Log2.logger.error(str, new Object[0]);

                    homeView.onScreenResourceForwardingFailed();
                    return;
                }

                Log2.logger.warn("No offer found!", new Object[0]);

                homeView.onScreenResourceForwardingFailed();
                return;
            }
            case 1: {
                List<Object> nearby = data.getResult().getNearby();
                HomeView homeView = (HomeView) this.forwarder.getNavigatorRef().get();
                if (homeView == null) {
                    return;
                }

                if (nearby != null && !nearby.isEmpty()) {
                    Object o = nearby.get(0);
                    // Only a LoyaltyScheme is accepted, and it opens through showItemMenu, not
                    // showItemDetails.
                    if (o instanceof LoyaltyScheme) {
                        homeView.showItemMenu(Displayable.wrap((LoyaltyScheme) o), this.origin);
                        return;
                    }

                    String str = "Failed, looks to be problem with server data, obj:" + o + " in response";
                    Log2.logger.error(str, new Object[0]);

                    homeView.onScreenResourceForwardingFailed();
                    return;
                }

                // An empty result fails here without logging, unlike the offer branch.
                homeView.onScreenResourceForwardingFailed();
                return;
            }
            case 2:
                addRecentSite(data);
                return;
            case 3: {
                List<HeroImage> heroImages = data.getResult().getHeroImages();
                DeepLinkForwarder deepLinkForwarder = this.forwarder;
                // Unlike kinds 0 to 2 this does not return on a null view, so a hero not found in
                // the cache is still passed to the forwarder.
                HomeView homeView = (HomeView) deepLinkForwarder.getNavigatorRef().get();
                if (heroImages != null && !heroImages.isEmpty()) {
                    HeroImage heroImage = heroImages.get(0);

                    // Looks up a cached menu image with the same screen and resource. If one is
                    // found it opens on the view; if not, the forwarder handles the hero itself.
                    HeroImage menuImage = HeroImageHelper.findMenuImage(deepLinkForwarder.getPoshCache(), heroImage.getScreen(), heroImage.getResource());
                    if (menuImage != null) {
                        if (homeView != null) {
                            homeView.openHero(menuImage);
                        }
                    } else {
                        deepLinkForwarder.forwardHeroImage(heroImage, this.origin);
                    }
                    return;
                }

                Log2.logger.warn("Hero not found after search", new Object[0]);

                if (homeView != null) {
                    homeView.onScreenResourceForwardingFailed();
                }
                return;
            }
            default: {
                DeepLinkForwarder deepLinkForwarder2 = this.forwarder;
                HomeView homeView = (HomeView) deepLinkForwarder2.getNavigatorRef().get();
                List<Site> sites = data.getResult().getSites();
                if (sites != null && !sites.isEmpty()) {
                    // Passes only the first site's key, and the forwarder opens that site itself;
                    // a null view does not stop this.
                    deepLinkForwarder2.showSite(sites.get(0).getSiteKey(), this.origin);
                    return;
                }

                if (homeView != null) {
                    homeView.onScreenResourceForwardingFailed();
                }
                return;
            }
        }
    }
}
