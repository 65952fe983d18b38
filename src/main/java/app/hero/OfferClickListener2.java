/*
 * Click listener with three actions on a displayable item: action 0 hands the clicked view to a
 * reward list fragment, action 1 deletes an offer through the issuing activity, and any other
 * action asks the activity to issue the item. The fragment or activity is held only through a weak
 * reference, so the listener does not keep it alive.
 */
package app.hero;

import timber.log.Timber;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.Offer;

import java.lang.ref.WeakReference;

public final class OfferClickListener2 implements View.OnClickListener {
    public final int action;
    public final Displayable item;
    public final WeakReference ref;

    /**
     * Sets action 0; the reference must hold a RewardListFragment, because onClick casts it to
     * one.
     */
    public OfferClickListener2(final WeakReference ref, final Displayable item) {
        this.action = 0;
        this.ref = ref;
        this.item = item;
    }

    public OfferClickListener2(final IssuableItemActivity activity, final Displayable item, final int action) {
        this.action = action;
        switch (action) {
            case 2:
                this.item = item;
                this.ref = new WeakReference<>(activity);
                return;
            default:
                this.item = item;
                this.ref = new WeakReference<>(activity);
                return;
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final RewardListFragment rewardListFragment = (RewardListFragment) this.ref.get();
                // The weak reference may already be cleared, and in that case the click is
                // ignored.
                if (rewardListFragment != null) {
                    rewardListFragment.bindItemView(this.item, view);
                }
                break;
            }
            case 1: {
                final IssuableItemActivity issuableItemActivity = (IssuableItemActivity) this.ref.get();
                if (this.item != null) {
                    Timber.d("Executing delete for item: %s", new Object[]{this.item});
                    // The delete event is logged before the checks below, so it is logged even
                    // when no delete is sent.
                    issuableItemActivity.getWhiteLabelApplication().eventBus.logItemEvent(AnalyticsEvent.RESOURCE_DELETE, this.item);
                    // A delete is sent only when no request is in flight and the item is an offer
                    // that is not a reward offer; issuing is set to true before the call so that
                    // repeat taps are blocked.
                    if (!issuableItemActivity.issuing && this.item.isOffer()) {
                        final Offer offer = (Offer) this.item.item;
                        if (!offer.isRewardOffer()) {
                            issuableItemActivity.showProgress();
                            issuableItemActivity.issuing = true;
                            issuableItemActivity.getSdk().deleteOffer(issuableItemActivity.deleteOfferCallback, offer);
                        }
                    }
                }
                break;
            }
            default: {
                final IssuableItemActivity issuableItemActivity2 = (IssuableItemActivity) this.ref.get();
                if (issuableItemActivity2 != null && this.item != null) {
                    issuableItemActivity2.issueItem(this.item);
                }
                break;
            }
        }
    }
}
