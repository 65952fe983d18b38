package app.push;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.DataUpdateListener;
import app.callbacks.MutableRef;
import app.camera.SearchDataSource;
import app.hero.LoyaltyDetailFragment;
import app.hero.SwipeUpdateHandler;
import app.optin.ui.ImageViewHolder;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.RewardTier;

import logging.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One class with three roles, told apart by the constructor used:
 * - (app): the wallet ("list.mystuff") as a position-indexed source for the detail pager; it
 *   refills itself when the store's wallet list changes (DataUpdateListener kind 9);
 * - (detail, scheme, tier): the collection of one reward tier, run through HomeView.showDetail
 *   (a signed-out user confirms first);
 * - createTerms / createImage: a bound detail row (holder) of the offer and loyalty adapters.
 */
public final class MyStuffDisplayables implements SearchDataSource, MutableRef {

    // Wallet source role
    public final WhiteLabelApplication application;
    public final ArrayList<Displayable> items;
    public WeakReference<SwipeUpdateHandler> listenerRef;
    // The store holds its listeners weakly, so this source keeps its own alive.
    public final DataUpdateListener dataListener;

    // Reward tier role
    public final LoyaltyDetailFragment detail;
    public final LoyaltyScheme scheme;
    public final RewardTier tier;

    // Row role
    public final RecyclerView.ViewHolder holder;
    public final Displayable displayable;
    public final WeakReference<Fragment> fragmentRef;

    public MyStuffDisplayables(WhiteLabelApplication app) {
        this.application = app;
        this.items = new ArrayList<>(app.dataStore.<Displayable>getList("list.mystuff"));
        this.listenerRef = new WeakReference<>(null);
        this.dataListener = new DataUpdateListener(this, 9);
        app.dataStore.addListener(dataListener);
        this.detail = null;
        this.scheme = null;
        this.tier = null;
        this.holder = null;
        this.displayable = null;
        this.fragmentRef = null;
    }

    public MyStuffDisplayables(LoyaltyDetailFragment detail, LoyaltyScheme scheme, RewardTier tier) {
        this.application = null;
        this.items = null;
        this.dataListener = null;
        this.detail = detail;
        this.scheme = scheme;
        this.tier = tier;
        this.holder = null;
        this.displayable = null;
        this.fragmentRef = null;
    }

    private MyStuffDisplayables(RecyclerView.ViewHolder holder, Displayable displayable, Fragment fragment) {
        this.application = null;
        this.items = null;
        this.dataListener = null;
        this.detail = null;
        this.scheme = null;
        this.tier = null;
        this.holder = holder;
        this.displayable = displayable;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The terms row: title shown (with the given title text when there is one); the details are
     * set afterwards through setDetails.
     */
    public static MyStuffDisplayables createTerms(
            WhiteLabelViewHolder holder, Displayable displayable, Fragment fragment, String title) {
        if (title != null) {
            holder.titleView.setText(title);
        }
        holder.titleView.setVisibility(View.VISIBLE);
        return new MyStuffDisplayables(holder, displayable, fragment);
    }

    /**
     * The image row: loads url with the app's user agent, following the fragment's lifecycle.
     * Without a url the image is hidden and null is returned.
     */
    public static MyStuffDisplayables createImage(
            ImageViewHolder holder, String url, Fragment fragment, String userAgent) {
        if (TextUtils.isEmpty(url)) {
            holder.view.setVisibility(View.GONE);
            return null;
        }
        holder.view.setVisibility(View.VISIBLE);
        AppUtils.loadImageUrl(fragment, AppUtils.userAgentGlideUrl(userAgent, url), holder.view);
        return new MyStuffDisplayables(holder, null, fragment);
    }

    /** Shows the terms details in the row; empty details hide the details view. */
    public void setDetails(String details) {
        WhiteLabelViewHolder viewHolder = (WhiteLabelViewHolder) holder;
        viewHolder.detailView.setText(details);
        viewHolder.detailView.setVisibility(TextUtils.isEmpty(details) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void proceed() {
        onAction();
    }

    /** Asks the server to collect the tier; the detail fragment's callbacks take the result. */
    @Override
    public void onAction() {
        Log2.logger.debug("Collecting reward tier with point value: " + tier.getPointValue());
        detail.getWhiteLabelApplication().sdk.collectLoyaltyReward(detail.callbacks, scheme, tier);
    }

    @Override
    public ArrayList getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public Displayable getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void setListener(SwipeUpdateHandler handler) {
        listenerRef = new WeakReference<>(handler);
    }

    @Override
    public void clearListener() {
        listenerRef.clear();
    }

    /**
     * Offers match on offer key, and on transaction id as well when one is given (the wallet can
     * hold the same offer more than once); other items match on their key. No match gives -1.
     */
    @Override
    public int indexOfItem(String itemKey, String transactionId) {
        for (int i = 0; i < items.size(); i++) {
            Displayable item = items.get(i);
            if (item.isOffer()) {
                Offer offer = (Offer) item.item;
                if (TextUtils.equals(offer.getOfferKey(), itemKey)
                        && (transactionId == null || transactionId.equals(offer.getTransactionId()))) {
                    return i;
                }
            } else if (item.getKey() != null && item.getKey().equals(itemKey)) {
                return i;
            }
        }
        return -1;
    }
}
