/*
 * Wraps an Offer so that it reports a null transaction id, with all other behaviour inherited from
 * OfferWrapper.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.utils.OfferWrapper;
import com.vallera.branovan.android.sdk.model.Offer;

public final class NoTransactionOffer extends OfferWrapper {
    @Override
    public final String getTransactionId() {
        return null;
    }

    public NoTransactionOffer(Offer offer) {
        super(offer);
    }
}
