/*
 * Opens an offer's detail screen through the fragment's navigator when a view is clicked, passing
 * the offer together with the Displayable it came from.
 */
package app.hero;

import android.view.View;

import logging.Log2;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.Offer;

public final class OfferClickListener implements View.OnClickListener {
    public final int kind;
    public final OfferDetailFragment2 fragment;
    public final Offer offer;
    public final Displayable offerSource;

    public OfferClickListener(OfferDetailFragment2 fragment, Offer offer, Displayable offerSource, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.offer = offer;
        this.offerSource = offerSource;
    }

    @Override
    public final void onClick(View view) {
        // Both kinds log and call showOffer with the same arguments, so the kind value changes
        // nothing observable here.
        switch (kind) {
            case 0:
                Log2.logger.debug("OnClick!");
                fragment.getNavigator().showOffer(offer, offerSource);
                break;
            default:
                Log2.logger.debug("OnClick!");
                fragment.getNavigator().showOffer(offer, offerSource);
                break;
        }
    }
}
