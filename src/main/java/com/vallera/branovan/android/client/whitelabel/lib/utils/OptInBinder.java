/*
 * Sets up the points, stamp and floating-button area of a list item for one Displayable. The
 * constructor fixes the view holder, host fragment, application and item. bindOptIn resets the
 * button and stamp container, then picks one presentation in a fixed order: point-scheme total,
 * stored value, stamp count, one-press opt-in button, or a plain visibility toggle. bindStampCount
 * fills the stamp texts from LoyaltySchemeProgress and is called from bindOptIn.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.branovan.android.sdk.model.Offer;

import app.hero.IssuableItemActivity;
import app.hero.OfferClickListener2;
import app.hero.RewardListFragment;

import java.lang.ref.WeakReference;

public final class OptInBinder {
    public final DisplayableViewHolder views;
    /**
     * Held weakly, so the binder does not by itself keep the fragment reachable.
     */
    public final WeakReference activity;
    public final WhiteLabelApplication app;
    public final Displayable displayable;

    public OptInBinder(DisplayableViewHolder _views, Displayable _item, RewardListFragment activity) {
        this.views = _views;
        this.activity = new WeakReference<>(activity);
        // Resolved once from the fragment's context, so every later bind uses the same application
        // instance.
        this.app = AppVersionUtils.getWhiteLabelApplication(activity.getContext());
        this.displayable = _item;
    }

    /**
     * The Fragment parameter shadows the activity field, and the host check and icon loading below
     * use this parameter.
     */
    public final void bindOptIn(Fragment activity) {

        // Resource flag. When it is false and no balance branch applies, the button is only shown
        // or hidden according to hasPoints.
        boolean directOptInEnabled = views.itemView.getResources().getBoolean(R.bool.enable_onepressoptin);
        Timber.d("Setting up opt-in for: "
                        + displayable + "directOptInEnabled: "
                        + directOptInEnabled
        );
        // Reset first, because the holder can be rebound to another item and must not keep the
        // previous button or stamps.
        views.fab.hide();
        views.stampContainer.setVisibility(View.GONE);
        views.fab.setContentDescription(null);

        // joined point scheme
        boolean showEmptyStamps = (displayable.isLoyaltyScheme()
                && displayable.hasPoints()
                && ((LoyaltyScheme) displayable.item).getType() == LoyaltyScheme.Type.POINT);

        // True for a joined scheme whose collection type is anything but SURPRISE. The branches
        // are tested in order, so a POINT or STORED_VALUE scheme never reaches the stamp branch
        // even when this is true.
        boolean showSurpriseStamps = (displayable.isLoyaltyScheme()
                && displayable.hasPoints()
                && ((LoyaltyScheme) displayable.item).getCollectionType() != LoyaltySchemeCollectionType.SURPRISE);

        // joined stored value scheme
        boolean isStoredValue = (displayable.isLoyaltyScheme()
                    && displayable.hasPoints()
                    && ((LoyaltyScheme) displayable.item).getType() == LoyaltyScheme.Type.STORED_VALUE);

        WhiteLabelApplication app = this.app;
        if (showEmptyStamps) { // show the points total
            Object item = displayable.item;
            // hasPoints guaranteed a non-null balance here. Totals above 999 are capped, so 1250
            // shows "999+" and 42 shows "42".
            int collect = ((LoyaltyScheme) item).getLoyaltyPoints().getPointsTotal();
            String strRes = collect > 999 ? "999+" : String.valueOf(collect);

            views.pointsContainer.setVisibility(View.VISIBLE);
            views.pointsText.setVisibility(View.VISIBLE);
            views.pointsText.setText(strRes);
            // Hands the points view and the item to applyContentDescription, along with whether
            // the SDK currently has a consumer.
            app.getAppState().applyContentDescription(views.pointsView, displayable, app.getSdk().getConsumer() != null);

        } else if (isStoredValue) {
            // Displays the stored value from LoyaltySchemeBalance
            String displayValue = ((LoyaltyScheme) displayable.item).getLoyaltyPoints().getDisplayValue();
            views.pointsContainer.setVisibility(View.VISIBLE);
            views.pointsText.setVisibility(View.VISIBLE);
            views.pointsText.setText(displayValue);
            app.getAppState().applyContentDescription(views.pointsView, displayable, app.getSdk().getConsumer() != null);
        } else if (showSurpriseStamps) {
            LoyaltyScheme ls = (LoyaltyScheme) displayable.item;

            // Makes the stamp container visible and shows current points against highest-tier
            // points.
            bindStampCount(ls);

            app.getAppState().applyContentDescription(views.stampContainer, displayable, app.getSdk().getConsumer() != null);
        } else if (directOptInEnabled) {
            // Only hosts that are an IssuableItemActivity get a button with a click listener.
            if (IssuableItemActivity.class.isAssignableFrom(activity.getClass())) {
                IssuableItemActivity issuableItemActivity = (IssuableItemActivity) activity;
                // The third argument is 1 when the item has points (a claimable offer or a joined
                // scheme) and 2 otherwise.
                OfferClickListener2 fabClickListener = new OfferClickListener2(issuableItemActivity, displayable,
                        (displayable.hasPoints() ? 1 : 2));
                // A joined scheme reaching this branch has SURPRISE collection type, since every
                // other joined scheme was taken by an earlier branch.
                if (displayable.isLoyaltyScheme() && displayable.hasPoints()) {
                    LoyaltyScheme ls = (LoyaltyScheme) displayable.item;

                    // Case 1: It's a surprise LoyaltyScheme so show gift icon
                    if (ls.getCollectionType() == LoyaltySchemeCollectionType.SURPRISE)
                        AppUtils.setFabIcon(activity.requireContext(), R.drawable.ic_gift, views.fab);
                    else {
                        // Case 2: Not a Surprise LoyaltyScheme so set stamps and un-set icons
                        bindStampCount(ls);
                        views.fab.hide();
                    }
                } else {
                    // Unjoined schemes get the cross icon. Reward offers get the gift icon, and
                    // other offers get the info icon when claimable or the cross when not.
                    views.fab.show();
                    if (displayable.isLoyaltyScheme()) {
                        app.getAppState().applyContentDescription(views.fab, displayable, app.getSdk().getConsumer() != null);
                        AppUtils.setFabIcon(activity.requireContext(), R.drawable.cross_ico, views.fab);
                    } else if (displayable.isOffer()) {
                        if (((Offer) displayable.item).isRewardOffer()) {
                            AppUtils.setFabIcon(activity.requireContext(), R.drawable.ic_gift, views.fab);
                        } else {
                            app.getAppState().applyContentDescription(views.fab, displayable, app.getSdk().getConsumer() != null);

                            AppUtils.setFabIcon(activity.requireContext(),
                                    (displayable.hasPoints() ? R.drawable.material_action_info_outline : R.drawable.cross_ico), views.fab);

                        }
                    } else {
                        Timber.w("Condition check failed... cannot choose proper fab icon");
                    }
                }
                // adverts get no fab
                if (displayable.isOffer() && ((Offer) displayable.item).getAdvert()) {
                    views.fab.setVisibility(View.GONE);
                } else {
                    // Visibility is settled here for every IssuableItemActivity host, overriding
                    // earlier show or hide calls in this branch, and the listener is attached only
                    // on this path.
                    views.fab.setVisibility(View.VISIBLE);
                    views.fab.show();
                    views.fab.setOnClickListener(fabClickListener);
                }

            } else {
                // Other hosts get no button and no listener.
                views.fab.hide();
            }
        } else {
            // With one-press opt-in off, only visibility is set, from hasPoints, and no icon or
            // listener is assigned here.
            if (displayable.hasPoints()) {
                views.fab.setVisibility(View.VISIBLE);
            } else {
                views.fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the stamp container with current and highest-tier points from LoyaltySchemeProgress.
     * For example, progress of 3 out of 10 sets the texts to "3" and "10".
     */
    public final void bindStampCount(LoyaltyScheme ls) {
        Timber.d("Balance points: %s", ls.getLoyaltyPoints());
        LoyaltySchemeProgress progress = LoyaltySchemeProgress.fromScheme(ls);

        int collect = progress.currentPoints;
        int lastTierPoints = progress.highestTierPoints;

        views.stampContainer.setVisibility(View.VISIBLE);
        views.stampCurrentText.setVisibility(View.VISIBLE);
        views.stampTotalText.setVisibility(View.VISIBLE);

        Timber.d("Setting stamp count:" + collect + " / " + lastTierPoints);
        views.stampCurrentText.setText(String.valueOf(collect));
        views.stampTotalText.setText(String.valueOf(lastTierPoints));
    }
}
