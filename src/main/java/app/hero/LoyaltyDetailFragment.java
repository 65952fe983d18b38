/*
 * Shows one loyalty scheme as a list of detail sections and keeps it in step with the wallet and
 * the map view lifecycle. The displayable comes from the arguments built by newInstance and is
 * read in onCreate. onResume replaces it with the matching wallet entry and binds it, while
 * setDisplayable swaps it when an item is issued or selected. getItems turns the current
 * displayable, app configuration and nearby sites into an ordered list of DetailSectionItem ids
 * for the adapter from createAdapter. Lifecycle callbacks also forward to the map view in
 * mapHolder when one is present.
 */
package app.hero;

import android.os.Bundle;
import android.view.View;

import app.actions.DataUpdateListener;
import app.display.DisplayUtils;
import app.loyalty.stamp.StampDetailListener;
import app.optin.ui.ItemSpacingDecoration;
import app.optin.ui.LifecycleState;
import app.optin.ui.SiteActionListener;
import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.Configuration;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import timber.log.Timber;

public class LoyaltyDetailFragment extends BaseDetailFragment<DetailSectionItem> implements StampDetailListener {

    /**
     * Argument keys are prefixed with the class name to keep them apart from keys other classes
     * put in a bundle.
     */
    public static final String KEY_DISPLAYABLE = (LoyaltyDetailFragment.class.getName()).concat(".key.displayable");
    public static final String KEY_DISPLAY_ATTRIBUTES = (LoyaltyDetailFragment.class.getName()).concat(".key.displayAttributes");
    public static final String KEY_MENU_IMAGE_KEY = (LoyaltyDetailFragment.class.getName()).concat(".key.menuImageKey");
    public static final String KEY_TRANSITION_NAME = (LoyaltyDetailFragment.class.getName()).concat(".key.transitionName");
    public Displayable displayable;
    /**
     * Passed to DisplayUtils.loadNearbySites; getItems adds one WHERE row per entry.
     */
    public ArrayList displayables;
    public DetailMapHolder mapHolder;
    public SiteActionListener presenter;
    public boolean resumed;
    public boolean showMap;
    /**
     * Guards the displayable swap in setDisplayable.
     */
    public final Object lock = new Object();
    /**
     * Registered in onResume and removed in onPause, so it is attached only between those
     * callbacks.
     */
    public final DataUpdateListener walletListener = new DataUpdateListener(this, 3);
    public final CollectRewardResultHandler callbacks = new CollectRewardResultHandler(this, this);

    /**
     * Packs the arguments read back in onCreate and getTransitionName. Null display attributes are
     * replaced by empty ones, so a parcelable is always stored.
     */
    public static LoyaltyDetailFragment newInstance(Displayable displayable, String transitionName, DisplayAttributes displayAttributes, String menuImageKey) {
        LoyaltyDetailFragment detailFragment = new LoyaltyDetailFragment();
        Bundle displayableBundle = AppUtils.displayableToBundle(displayable);
        Bundle bundle = new Bundle();
        bundle.putBundle(KEY_DISPLAYABLE, displayableBundle);
        bundle.putString(KEY_TRANSITION_NAME, transitionName);
        if(displayAttributes == null) {
            displayAttributes = DisplayAttributes.emptyAttributes();
        }

        bundle.putParcelable(KEY_DISPLAY_ATTRIBUTES, displayAttributes);
        bundle.putString(KEY_MENU_IMAGE_KEY, menuImageKey);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void onItemIssued(Displayable disp) {
        // Issued items animate into place, while wallet selections below switch without animation.
        this.setDisplayable(disp, true);
    }

    @Override
    public final void onWalletItemSelected(WalletItem wallItem) {
        this.setDisplayable(Displayable.wrap(wallItem), false);
    }

    @Override
    public final DetailSectionAdapter createAdapter() {
        return new LoyaltyAdapter(this);
    }

    @Override
    public final String getLogoUrl() {
        // Requires the displayable's item to be a LoyaltyScheme; its card image serves as the
        // logo.
        Object item = this.displayable.item;
        return ((LoyaltyScheme)(item == null ? null : item)).getCardImageUrl();
    }

    @Override
    public final String getTransitionName() {
        return this.getArguments().getString(KEY_TRANSITION_NAME);
    }

    @Override
    public final List getSections() {
        // A single decoration with zero spacing on every side, so sections sit flush.
        return Collections.singletonList(new ItemSpacingDecoration(0, 0, 0, 0));
    }

    @Override
    public final ArrayList getItems() {
        // Builds the section order. The header image comes first, then stored value or points,
        // membership photo and number, barcode, stamps, mini map and save to pay. The description
        // always follows, then the transactions header and list, and finally a where header with
        // one row per nearby site. Example: a POINT scheme with points, collection type ANY, pods
        // off, a transaction id, a stamp image, showMap set and two nearby sites yields 10, 14, 1,
        // 2, 4, 12, 13, 5, 6, 6, plus 9, 8 or 7 when their conditions hold.
        ArrayList<DetailSectionItem> items = new ArrayList();

        DisplayUtils.loadNearbySites(this, this.displayable, this.displayables);

        DisplayUtils.applyTheme(this, this.displayable, !this.displayables.isEmpty());
        boolean hasPoints = this.displayable.hasPoints();

        Object item = this.displayable.item;
        // The item must be a LoyaltyScheme even without points, since its collection type and type
        // are read unconditionally below.
        LoyaltyScheme schemeItem = (LoyaltyScheme)(item == null ? null : item);

        Configuration config = this.getWhiteLabelApplication().dataStore.getConfiguration().configuration;
        boolean podsEnabled = config.getBoolean("podsEnabled", false);

        // UNIQUE and ORDERED schemes can show a mini map, while only ANY and SURPRISE schemes can
        // show the where list, so the two never appear together.
        boolean showMiniMap = hasPoints && (schemeItem.getCollectionType() == LoyaltySchemeCollectionType.UNIQUE || schemeItem.getCollectionType() == LoyaltySchemeCollectionType.ORDERED);

        boolean exDep1 = hasPoints && !AppUtils.isStringBlank(schemeItem.getLoyaltyPoints().getTransactionId());
        // A barcode needs a transaction id and either a SURPRISE scheme or an ANY scheme while
        // podsEnabled is off.
        boolean showBarcode = exDep1 && (schemeItem.getCollectionType() == LoyaltySchemeCollectionType.SURPRISE || !podsEnabled && (schemeItem.getCollectionType() == LoyaltySchemeCollectionType.ANY));

        boolean exDep2 = hasPoints && schemeItem.getCollectionType() == LoyaltySchemeCollectionType.ANY;
        boolean showStamps = exDep2 && schemeItem.getStampImageUrl() != null;

        boolean exDep3 = !showMiniMap;
        boolean showWhere
                = exDep3 && (schemeItem.getCollectionType() == LoyaltySchemeCollectionType.ANY
                || schemeItem.getCollectionType() == LoyaltySchemeCollectionType.SURPRISE);

        // Save to pay needs a passbook URL, the passbookEnabled config flag and the
        // isSaveToPayEnabled resource together.
        boolean showSaveToPay
                = hasPoints && !AppUtils.isStringBlank(schemeItem.getLoyaltyPoints().getPassbookUrl())
                && this.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getBoolean("passbookEnabled", false)
                && this.getWhiteLabelApplication().preferences.context.getResources().getBoolean(R.bool.isSaveToPayEnabled);

        LoyaltyScheme.Type schemeType = schemeItem.getType();
        // A scheme has one type, so stored value and points are never both true.
        boolean showStoredValue
                = hasPoints && schemeType == LoyaltyScheme.Type.STORED_VALUE;

        boolean showPoints = hasPoints && schemeType == LoyaltyScheme.Type.POINT;

        // Stored value and points schemes show transactions even with an empty history.
        boolean showTransactions
                = hasPoints && (!schemeItem.getTransactionHistory().isEmpty() || showStoredValue
                || showPoints);

        // add sections in order; the ids are those listed in DetailSectionItem.toString()
        items.add(DetailSectionItem.create(10, null));
        if (showStoredValue) {
            items.add(DetailSectionItem.create(11, null));
        } else if (showPoints) {
            items.add(DetailSectionItem.create(14, null));
        }
        if (this.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getBoolean("showMembershipPhoto", false) && hasPoints) {
            items.add(DetailSectionItem.create(9, null));
        }
        // Needs a non-null consumer whose membership number is not blank.
        if (hasPoints && this.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getBoolean("showMembershipNo", false)
                && this.getWhiteLabelApplication().sdk.getConsumer() != null
                && !AppUtils.isStringBlank(this.getWhiteLabelApplication().sdk.getConsumer().getMembershipNumber())) {
            items.add(DetailSectionItem.create(8, null));
        }
        if (showBarcode) {
            items.add(DetailSectionItem.create(1, null));
        }
        if (showStamps) {
            items.add(DetailSectionItem.create(2, null));
        }
        if (showMiniMap) {
            items.add(DetailSectionItem.create(3, null));
        }
        if (showSaveToPay) {
            items.add(DetailSectionItem.create(7, null));
        }
        items.add(DetailSectionItem.create(4, null));

        if (showTransactions) {
            items.add(DetailSectionItem.create(12, null));
            items.add(DetailSectionItem.create(13, null));
        }

        // Where rows also need showMap from the display attributes and at least one nearby site.
        if (showWhere && (this.showMap && !this.displayables.isEmpty())) {
            items.add(DetailSectionItem.create(5, null));

            for (int i = 0; i < this.displayables.size(); ++i) {
                DetailSectionItem item1 = DetailSectionItem.create(6, (Displayable)(this.displayables.get(i)));
                items.add(item1);
            }
        }

        return items;
    }

    /**
     * Ignores null. Otherwise it stores a fresh wrap of disp.item, carrying disp's site, under the
     * lock. It then hands the original disp to DisplayUtils.setupDisplay outside the lock.
     */
    public final void setDisplayable(Displayable disp, boolean animate) {
        if(disp == null) {
            return;
        }

        synchronized(this.lock) {
            Site site = disp.site;
            Displayable ldDis = Displayable.wrap(disp.item);
            // wrap may return null, in which case displayable becomes null.
            if(ldDis != null) {
                ldDis.site = site;
            }

            this.displayable = ldDis;
        }

        DisplayUtils.setupDisplay(this, disp, animate);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Timber.d("LoyaltyDetailFragment onCreate()", new Object[0]);
        Bundle bundle1 = AppUtils.nonNullBundle(this.getArguments());
        // Keeps a displayable already set through setDisplayable rather than overwriting it from
        // the arguments.
        if(this.displayable == null) {
            this.displayable = AppUtils.bundleToDisplayable(bundle1.getBundle(KEY_DISPLAYABLE));
        }

        Timber.Tree logger = Timber.asTree();
        StringBuilder stringBuilder = new StringBuilder("displayable:");
        stringBuilder.append(this.displayable);
        stringBuilder.append(" displaySite:");
        // The log line dereferences the displayable, so the arguments must hold one.
        stringBuilder.append(this.displayable.site);
        logger.d(stringBuilder.toString(), new Object[0]);
        this.presenter = this.getNavigator();
        this.displayables = new ArrayList();
        this.animators = new ArrayList();
        DisplayAttributes displayAttributes = (DisplayAttributes)bundle1.getParcelable(KEY_DISPLAY_ATTRIBUTES);
        // Fallback for a missing parcelable; showMap below needs uiConfig to be non-null.
        DisplayAttributes att = DisplayAttributes.emptyAttributes();
        if(displayAttributes == null) {
            displayAttributes = att;
        }

        this.uiConfig = displayAttributes;
        this.screenTag = bundle1.getString(KEY_MENU_IMAGE_KEY);
        this.showMap = this.uiConfig.hasSites;
    }

    @Override
    public final void onDestroy() {
        Timber.d("LoyaltyDetailFragment onDestroy()", new Object[0]);
        super.onDestroy();
        // Releases the map in order: drop its child views, destroy it, mark it DESTROYED, then
        // clear mapHolder so later callbacks skip the map.
        if(this.mapHolder != null) {
            Timber.d("Mapview on destroy");
            this.mapHolder.mapView.removeAllViews();
            this.mapHolder.mapView.onDestroy();
            this.mapHolder.mapView.setState(LifecycleState.DESTROYED);
            this.mapHolder = null;
        }
    }

    @Override
    public final void onLowMemory() {
        Timber.d("LoyaltyDetailFragment onLowMemory()", new Object[0]);
        super.onLowMemory();
        if(this.mapHolder != null) {
            Timber.d("Mapview on low memory");
            this.mapHolder.mapView.onLowMemory();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Timber.d("LoyaltyDetailFragment onPause()", new Object[0]);
        // Paired with addListener in onResume.
        this.getWhiteLabelApplication().dataStore.removeListener(this.walletListener);
        if(this.mapHolder != null) {
            Timber.d("Mapview on pause");
            this.mapHolder.mapView.onPause();
            this.mapHolder.mapView.setState(LifecycleState.PAUSED);
        }
    }

    @Override
    public final void onResume() {
        this.resumed = false;
        this.getWhiteLabelApplication().dataStore.addListener(this.walletListener);

        StringBuilder stringBuilder = new StringBuilder("LoyaltyDetailFragment onResume() type:");
        Object item = this.displayable.item;
        stringBuilder
                .append(((LoyaltyScheme)(item == null ? null : item)).getCollectionType());

        Timber.d(stringBuilder.toString(), new Object[0]);
        this.resetRefreshLayout();
        Object item2 = this.displayable.item;
        String schemeId = ((LoyaltyScheme)(item2 == null ? null : item2)).getLoyaltySchemeKey();

        // The list.mystuff entry with points and the same scheme key replaces the displayable,
        // keeping the current site. If none matches, the current displayable is bound unchanged.
        try {
            // look up the same scheme in the wallet to show its current state
            List<Displayable> displayables = this.getWhiteLabelApplication().dataStore.<Displayable>getList("list.mystuff");
            for (Displayable disp : displayables) {
                if (!disp.isLoyaltyScheme() || !disp.hasPoints()) {
                    continue;
                }

                LoyaltyScheme scheme = (LoyaltyScheme)disp.item;
                if (!scheme.getLoyaltySchemeKey().equals(schemeId)) {
                    continue;
                }

                Displayable newDisp = Displayable.wrap(scheme);
                Site site = this.displayable.site;
                if(newDisp != null) {
                    disp = Displayable.wrap(newDisp.item);
                } else {
                    disp = null;
                }

                if(disp != null) {
                    disp.site = site;
                }

                this.displayable = disp;
                break;
            }

            // Runs whether or not a match was found; any exception during the search or binding is
            // logged and the rest of onResume continues.
            this.bindItem(this.displayable);
        } catch (Exception exception) {
            Timber.e(exception, "failed to search in wallet", new Object[0]);
        }

        if(this.mapHolder != null) {
            Timber.d("Mapview on resume", new Object[0]);
            this.mapHolder.mapView.onResume();
            this.mapHolder.mapView.setState(LifecycleState.RESUMED);
        }

        // super.onResume runs last, after the displayable is refreshed and bound and the map is
        // resumed.
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Timber.d("LoyaltyDetailFragment onSaveInstanceState()", new Object[0]);
        super.onSaveInstanceState(bundle);
        if(this.mapHolder != null) {
            Timber.d("Mapview on save instance state");
            // Lets the map view save its own state into the same bundle.
            this.mapHolder.mapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayUtils.bindClickListener(this, this.displayable);
        this.secondIconButton.setOnClickListener(new ShareClickListener2(this, 0));
        DisplayUtils.showHint(this, this.displayable);
    }
}
