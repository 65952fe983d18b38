/*
 * After a wallet sync, forwards the result and then prunes the local offer cache by removing every
 * stored offer whose status is RATED or USED. SdkContext creates one on each return to the
 * foreground, so such offers drop out after every refresh.
 */
package consumer;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.OfferReader;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.model.OfferStatus;

import java.util.Collection;

import logging.Logger;

public final class OfferCleanupListener extends ListenerBase {

    public final SdkContext host;

    public OfferCleanupListener(SdkContext sdkContext, MessageListener messageListener) {
        super(messageListener, 0);
        this.host = sdkContext;
    }

    @Override
    public final void afterMessage(Object obj) {
        super.afterMessage((SyncWithServerMessage) obj);
        CachingDatabaseHandler cachingDatabaseHandler =
                (CachingDatabaseHandler) BranovanSdkImpl.getDatabase(host.service);
        // Throws NullPointerException here if no database is returned. This happens before the
        // try, so the handler below does not catch that failure.
        cachingDatabaseHandler.getClass();
        // Runs whatever the sync result type is, even after a failed sync. Any exception while
        // reading or removing ends the pass and is only logged, so offers not yet reached stay in
        // place.
        try {
            Collection<OfferDeliveryResource> offers = new OfferReader(cachingDatabaseHandler).getOffers();
            if (!offers.isEmpty()) {
                for (OfferDeliveryResource offerDeliveryResource : offers) {
                    // Only RATED and USED offers are dropped; an offer with any other status,
                    // including null, is kept.
                    if (offerDeliveryResource.getStatus() == OfferStatus.RATED
                            || offerDeliveryResource.getStatus() == OfferStatus.USED) {
                        Logger.tree.debug("Cleanup, removing offer: " + offerDeliveryResource, new Object[0]);
                        cachingDatabaseHandler.removeWalletItem(offerDeliveryResource);
                    }
                }
            }
        } catch (Exception e2) {
            Logger.tree.error(e2, "Error when cleaning up offers", new Object[0]);
        }
    }
}
