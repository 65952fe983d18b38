package app.hero;

import android.os.Bundle;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.WalletItem;

import logging.Log;

/**
 * Abstract class that implements interactions with any item that can be issued
 */

public abstract class IssuableItemActivity extends BaseFragment {
    /**
     * Set while an issue request is outstanding. It is cleared by onCreate, onResume,
     * DeleteOfferCallback and the early-exit paths in issueItem.
     */
    public boolean issuing;

    public OptInResultHandler loyaltySchemeCallback;
    public IssueOfferResultHandler offerCallback;
    public DeleteOfferCallback deleteOfferCallback;

    /**
     * Method that needs to be overriden if the subclass has anything specific to wallet items
     */
    public void onWalletItemSelected(WalletItem walletItem) {}

    /**
     * Method that needs to be executed if a new offer has been created
     * */
    public abstract void onItemIssued(Displayable item);
    /**
     * Method that needs to be executed when an offer gets deleted
     * */
    public abstract void onItemDeleted(Displayable item);

    /**
     * Issues the given offer or opts in for the given loyalty scheme
     */
    public final void issueItem(Displayable item) {
        Log.logger.debug("Executing issue for item: %s", item);
        // The save event is posted before the guard, so it goes out even for a null item or while
        // another issue is running.
        getWhiteLabelApplication().eventBus.logItemEvent(ChannelEvent.RESOURCE_SAVE, item);

        //dont allow issue if issuing is underway
        if (issuing) return;
        // Set before the null check; a null item clears it again at once.
        issuing = true;
        if (item == null) issuing = false;
        else
        {
            // Offers are issued, and loyalty schemes are opted into only when they have no points.
            // Any other item sends no request and clears issuing again.
            if (item.isOffer())
            {
                Offer offer = (Offer) item.item;
                Displayable.wrap(offer);
                // Without a signed-in consumer no request is sent; the guard is released and the
                // sign-in tab is selected.
                if (getWhiteLabelApplication().sdk.getConsumer() == null) {
                    issuing = false;
                    Displayable.wrap(offer);
                    ((WhiteLabelMainActivity) hostActivity).navigator.showMessageOrProceed(R.string.btnSearchSignIn);
                } else {
                    showProgress();
                    //now issue an offer
                    getSdk().issueOffer(offerCallback, offer);
                }
            }
            else //it's a loyalty scheme
            if (item.isLoyaltyScheme() && !item.hasPoints())
            {
                LoyaltyScheme loyaltyscheme = (LoyaltyScheme) item.item;
                Displayable.wrap(loyaltyscheme);
                if (getWhiteLabelApplication().sdk.getConsumer() == null) {
                    issuing = false;
                    Displayable.wrap(loyaltyscheme);
                    ((WhiteLabelMainActivity) hostActivity).navigator.showMessageOrProceed(R.string.btnSearchSignIn);
                } else {
                    if (!item.hasPoints()) {
                        showProgress();
                        getSdk().issueLoyaltyScheme(loyaltySchemeCallback, loyaltyscheme);
                    }
                }
            }
            else issuing = false;
        }
    }

    /**
     * Initialize the callbacks for deleting and issuing offers
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issuing = false;
        // The callbacks exist only after this, so issueItem and delete requests depend on onCreate
        // having run.
        loyaltySchemeCallback = new OptInResultHandler(this, this);
        offerCallback = new IssueOfferResultHandler(this, this);
        deleteOfferCallback = new DeleteOfferCallback(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //reset this flag to indicate that there's nothing being issued at the moment, if applicable
        issuing = false;
    }


}
