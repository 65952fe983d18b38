/*
 * Routes ConfigListener callbacks from the data store to one screen or helper, chosen by the kind
 * passed in with an untyped target. Each callback acts only for the kinds it handles and ignores
 * the rest, so one instance reacts to a fixed subset of events; for example, kind 2
 * (HeroImageFragment2) answers configuration, hero image and menu image updates. The target is
 * held strongly and cast on each call, so a kind paired with the wrong target type throws
 * ClassCastException when a matching event arrives. Several branches post work to handlers or the
 * main thread instead of redrawing directly.
 */
package app.actions;

import timber.log.Timber;

import app.camera.SearchResultsSource;
import app.config.ConfigListener;
import app.config.ConfigStore;
import app.hero.SwipeRefreshTask;
import app.hero.HeroImageFragment;
import app.hero.HeroImageFragment2;
import app.hero.HeroImageStyle;
import app.hero.LoyaltyDetailFragment;
import app.hero.OfferDetailFragment2;
import app.hero.SiteDetailFragment;
import app.hero.SiteMapFragment;
import app.hero.SwipeUpdateHandler;
import app.hero.WelcomeFragment;
import app.push.MyStuffDisplayables;

import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DataUpdateListener extends ConfigListener {
    /**
     * Kind codes used here: 0 splash, 1 HeroImageFragment, 2 HeroImageFragment2, 3
     * LoyaltyDetailFragment, 4 OfferDetailFragment2, 5 SiteDetailFragment, 6 SiteMapFragment, 7
     * WelcomeFragment, 8 SearchResultsSource, 9 MyStuffDisplayables, 10 WhiteLabelApplication; any
     * other value makes every callback a no-op.
     */
    public final int kind;
    public final Object target;

    /**
     * Nothing here ties kind to the target's type; the caller must pair them as listed for kind.
     */
    public DataUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.config.ConfigListener
    public void onConfigurationUpdated() {
        int kind = this.kind;
        if (kind == 0) {
            SplashScreenActivity splashScreenActivity = (SplashScreenActivity) this.target;
            // Sets the flag that the splash AppHandler polls every 100 ms, which lets the next
            // poll start the main activity.
            splashScreenActivity.ready = true;
            return;
        }
        if (kind == 2) {
            HeroImageFragment2 heroImageFragment2 = (HeroImageFragment2) this.target;
            AppSettings configurationOrDefault = heroImageFragment2.getWhiteLabelApplication().dataStore.getConfiguration();
            String homeScreenLayout = configurationOrDefault.configuration.getString("homeScreenLayout", "1fullsize");
            double homeScreenBorder = configurationOrDefault.getHomeScreenBorder();
            Timber.d("Configuration updated, home screen layout: %s border: %s", homeScreenLayout, Double.valueOf(heroImageFragment2.getWhiteLabelApplication().dataStore.getConfiguration().getHomeScreenBorder()));
            HeroImageStyle heroImageStyle = heroImageFragment2.layoutStyle;
            HeroImageStyle parseLayoutStyle = HeroImageFragment2.parseLayoutStyle(homeScreenLayout);
            // Styles are compared by reference. On a change the adapter is restyled, with failures
            // only logged, and what 0 is posted to the fragment's updateHandler.
            if (heroImageStyle != parseLayoutStyle) {
                heroImageFragment2.layoutStyle = parseLayoutStyle;
                try {
                    heroImageFragment2.adapter.configureStyle(parseLayoutStyle);
                } catch (Exception e10) {
                    Timber.w(e10, "Could not set style to adapter", new Object[0]);
                }
                Timber.d("Hero style has changed to: %s", heroImageFragment2.layoutStyle);
                heroImageFragment2.updateHandler.sendMessage(heroImageFragment2.updateHandler.obtainMessage(0));
            }
            // BigDecimal.compareTo compares numeric values, so any difference between aspectRatio
            // and the configured border, such as 1.0 against 1.5, posts what 1; aspectRatio itself
            // is not assigned in this branch.
            if (BigDecimal.valueOf(heroImageFragment2.aspectRatio).compareTo(BigDecimal.valueOf(homeScreenBorder)) != 0) {
                Timber.d("Hero style border has changed to: %s", Double.valueOf(heroImageFragment2.aspectRatio));
                heroImageFragment2.updateHandler.sendMessage(heroImageFragment2.updateHandler.obtainMessage(1));
                return;
            }
            return;
        }
        // Kinds 0 and 2 have already returned above; kind 10 starts push setup on the application,
        // and kind 7 falls through to the welcome rebuild below.
        if (kind != 7) {
            if (kind != 10) {
                return;
            }
            ((WhiteLabelApplication) this.target).initPush();
            return;
        }
        WelcomeFragment welcomeFragment = (WelcomeFragment) this.target;
        // Only an attached fragment is rebuilt, since the rebuild goes through its host activity's
        // FragmentManager.
        if (welcomeFragment.isAdded()) {
            welcomeFragment.hideLoadingIndicators();
            try {
                FragmentManager supportFragmentManager = ((WhiteLabelMainActivity) welcomeFragment.hostActivity).getSupportFragmentManager();
                // Detach and then attach in separate commits tear down and recreate the fragment's
                // view, so it is rebuilt against the new configuration. Any failure, such as a
                // host that is not a WhiteLabelMainActivity, is only logged.
                FragmentTransaction firstTransaction = supportFragmentManager.beginTransaction();
                firstTransaction.detach(welcomeFragment);
                firstTransaction.commit();
                FragmentTransaction secondTransaction = supportFragmentManager.beginTransaction();
                secondTransaction.attach(welcomeFragment);
                secondTransaction.commit();
            } catch (Exception e11) {
                Timber.e(e11, "failed to init view on app config change", new Object[0]);
            }
        }
    }

    @Override // app.config.ConfigListener
    public void onHeroImagesUpdated() {
        switch (this.kind) {
            case 1:
                HeroImageFragment heroImageFragment = (HeroImageFragment) this.target;
                heroImageFragment.reloadHeroImages();
                return;
            case 2:
                Timber.d("OnHeroImagesUpdated()!", new Object[0]);
                HeroImageFragment2 heroImageFragment2 = (HeroImageFragment2) this.target;
                // Reads the current hero list from the data store, because the callback carries no
                // payload.
                heroImageFragment2.setHeroImages(heroImageFragment2.getWhiteLabelApplication().dataStore.getList("list.heroimages"));
                return;
            default:
                return;
        }
    }

    @Override // app.config.ConfigListener
    public void onMenuImagesUpdated() {
        if (this.kind != 2) {
            return;
        }
        HeroImageFragment2 heroImageFragment2 = (HeroImageFragment2) this.target;
        ConfigStore configStore = heroImageFragment2.getWhiteLabelApplication().dataStore;
        WhiteLabelMainActivity whiteLabelMainActivity = (WhiteLabelMainActivity) heroImageFragment2.hostActivity;
        // Skips when there is no host or the fragment is detached, because showing and hiding act
        // on the activity.
        if (whiteLabelMainActivity == null || !heroImageFragment2.isAdded()) {
            return;
        }
        // With no menu images the bottom menu is hidden. Otherwise it is shown.
        if (configStore.getList("list.menuimages").isEmpty()) {
            whiteLabelMainActivity.hideBottomMenu();
        } else {
            whiteLabelMainActivity.showBottomMenu();
        }
    }

    @Override // app.config.ConfigListener
    public void onDisplayablesChanged() {
        int kind = this.kind;
        // Kinds 3, 4 and 5 only refresh their detail adapter; other kinds ignore the change.
        if (kind == 3) {
            ((LoyaltyDetailFragment) this.target).adapter.refresh();
        } else if (kind == 4) {
            ((OfferDetailFragment2) this.target).adapter.refresh();
        } else {
            if (kind != 5) {
                return;
            }
            ((SiteDetailFragment) this.target).adapter.refresh();
        }
    }

    @Override // app.config.ConfigListener
    public void onMyStuffUpdated() {
        int kind = this.kind;
        if (kind == 3) {
            Timber.d("my stuff updated", new Object[0]);
            LoyaltyDetailFragment loyaltyDetailFragment = (LoyaltyDetailFragment) this.target;
            WhiteLabelApplication whiteLabelApplication = loyaltyDetailFragment.getWhiteLabelApplication();
            // Nothing happens when the application is unavailable.
            if (whiteLabelApplication != null) {
                List list = whiteLabelApplication.dataStore.getList("list.mystuff");
                // The current item must be a LoyaltyScheme, or the cast throws. Its key is matched
                // case-insensitively against loyalty-scheme entries in list.mystuff. The loop does
                // not stop at the first match, so with duplicates the last matching entry wins and
                // each match posts its own refresh.
                LoyaltyScheme loyaltyScheme = (LoyaltyScheme) loyaltyDetailFragment.displayable.item;
                String loyaltySchemeKey = loyaltyScheme.getLoyaltySchemeKey();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Displayable displayable = (Displayable) it.next();
                    if (displayable.isLoyaltyScheme() && displayable.getKey().equalsIgnoreCase(loyaltySchemeKey)) {
                        loyaltyDetailFragment.displayable = displayable;
                        loyaltyDetailFragment.notifyDataChanged();
                        DisplayUtils.INSTANCE.runOnMainThread(new SwipeRefreshTask(loyaltyDetailFragment, 1));
                    }
                }
                return;
            }
            return;
        }
        if (kind != 4) {
            if (kind != 9) {
                return;
            }
            Timber.d("my stuff displayables updated", new Object[0]);
            MyStuffDisplayables myStuffDisplayables = (MyStuffDisplayables) this.target;
            // Replaces the list contents in place, so holders of the same list object see the new
            // items.
            ArrayList items = (ArrayList) myStuffDisplayables.items;
            items.clear();
            ((ArrayList) myStuffDisplayables.items).addAll(((WhiteLabelApplication) myStuffDisplayables.application).dataStore.getList("list.mystuff"));
            // The listener is held weakly; once it is collected the items are still replaced, but
            // no refresh is requested.
            SwipeUpdateHandler swipeUpdateHandler = (SwipeUpdateHandler) ((WeakReference) myStuffDisplayables.listenerRef).get();
            if (swipeUpdateHandler != null) {
                swipeUpdateHandler.refreshItems();
                return;
            }
            return;
        }
        Timber.d("my stuff updated", new Object[0]);
        OfferDetailFragment2 offerDetailFragment2 = (OfferDetailFragment2) this.target;
        WhiteLabelApplication whiteLabelApplication2 = offerDetailFragment2.getWhiteLabelApplication();
        if (whiteLabelApplication2 != null) {
            List list3 = whiteLabelApplication2.dataStore.getList("list.mystuff");
            // Same matching as kind 3, applied to offer entries and the offer key; the current
            // item must be an Offer.
            Offer offer = (Offer) offerDetailFragment2.displayable.item;
            String offerKey = offer.getOfferKey();
            Iterator it2 = list3.iterator();
            while (it2.hasNext()) {
                Displayable displayable2 = (Displayable) it2.next();
                if (displayable2.isOffer() && displayable2.getKey().equalsIgnoreCase(offerKey)) {
                    offerDetailFragment2.displayable = displayable2;
                    offerDetailFragment2.notifyDataChanged();
                    DisplayUtils.INSTANCE.runOnMainThread(new SwipeRefreshTask(offerDetailFragment2, 1));
                }
            }
        }
    }

    @Override // app.config.ConfigListener
    public void onSearchDisplayablesUpdated(String str) {
        if (this.kind != 8) {
            return;
        }
        Timber.d(AuthorityHelpersKt.body("search displayables updated for tag:", str), new Object[0]);
        // A null tag, or a tag for another search, is ignored, so each source reacts only to its
        // own results.
        if (str == null || !str.equals(((SearchResultsSource) this.target).tag)) {
            return;
        }
        SearchResultsSource searchResultsSource = (SearchResultsSource) this.target;
        ArrayList list = searchResultsSource.items;
        // Cleared before refilling, so the new results replace the old ones rather than being
        // appended.
        list.clear();
        List<Displayable> searchDisplayables = searchResultsSource.app.dataStore.getSearchDisplayables(searchResultsSource.tag);
        Iterator<Displayable> it = searchDisplayables.iterator();
        while (it.hasNext()) {
            Timber.d("Search displayable updated, item: " + it.next().getName(), new Object[0]);
        }
        list.addAll(searchDisplayables);
        // clearListener drops the reference itself, which counts as no listener.
        SwipeUpdateHandler swipeUpdateHandler = searchResultsSource.listener == null ? null : (SwipeUpdateHandler) searchResultsSource.listener.get();
        if (swipeUpdateHandler != null) {
            swipeUpdateHandler.refreshItems();
        } else {
            Timber.w("not propagating onUpdate() as listener is NULL!", new Object[0]);
        }
    }

    @Override // app.config.ConfigListener
    public void onSitesUpdated() {
        if (this.kind != 6) {
            return;
        }
        Timber.d("onSitesUpdated()", new Object[0]);
        SiteMapFragment siteMapFragment = (SiteMapFragment) this.target;
        // Posts what 1 instead of drawing here. generateMarkers2 removes pending what 1 messages
        // from this same handler, so a burst of site updates leads to fewer redraws.
        Handler handler = siteMapFragment.messageHandler;
        handler.sendMessage(handler.obtainMessage(1));
    }

    @Override // app.config.ConfigListener
    public void onWelcomeImagesUpdated() {
        if (this.kind != 7) {
            return;
        }
        WelcomeFragment welcomeFragment = (WelcomeFragment) this.target;
        Timber.d("OnWelcomeImagesUpdated()", new Object[0]);
        try {
            String str = WelcomeFragment.displayAttributesKey;
            // Reloads the images and then rebinds the views on the fragment's current view; any
            // failure is logged rather than thrown.
            welcomeFragment.loadWelcomeImages();
            welcomeFragment.setupViews(welcomeFragment.getView());
        } catch (Exception e10) {
            Timber.e(e10, "Failed to reload welcome images on welcome images update", new Object[0]);
        }
    }
}
