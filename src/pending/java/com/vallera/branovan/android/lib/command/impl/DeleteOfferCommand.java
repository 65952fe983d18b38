package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.OfferReader;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.OfferStatus;

import api.CommandError;
import logging.Log2;
import holder.MultiTypeHolder;
import platform.PlatformClientUtils;
import request.RequestParams;
import branovan.support.OfferDeliveryWrapper;

/**
 * Implements the delete offer command.
 *
 */
public final class DeleteOfferCommand extends BaseCommand {

    public final PlatformClientUtils sdk;

    public final Offer offer;

    public DeleteOfferCommand(final CachingDatabaseHandler storage, final PlatformClientUtils sdk,
            final Offer offer) {

        super(storage, true, true);
        this.offer = offer;
        this.sdk = sdk;
    }

    @Override
    public final void onNoConnection() {

        postMessage(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED_NO_CONNECTION, offer));
    }

    @Override
    public final void onFailed() {

        postMessage(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer));
    }

    @Override
    public final void onException(CommandError info) {

        postErrorMessage(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer), info);
    }

    /**
     * Returns Boolean true when an offer could be reported as deleted. A null offer gives a FAILED
     * message and false, and no request is made.
     */
    @Override
    public final Object run() {

        Offer returnOffer = null;

        if (offer != null) {
            // Find the stored offer by its transaction id
            OfferDeliveryResource offerResource = new OfferReader((CachingDatabaseHandler) storage)
                    .getOffer(offer.getTransactionId());

            // With a stored copy, the server request is made first, then the item is removed from
            // the wallet, then the status is set. The message carries the stored resource, not the
            // caller's offer.
            if (offerResource != null) {

                Log2.LOG.info("Starting to delete offer with status:" + offerResource.getStatus());

                // Request method code 4
                sdk.gateway.executeRequest(
                        com.microsoft.identity.common.java.authorities.a_2.j(sdk.config, new StringBuilder(),
                                "search/wallet/{channelKey}/offer/{offerKey}"),
                        4,
                        new RequestParams(consumer, sdk.config.getChannelKey(), null,
                                sdk.config.getWhitelabelVersion(), sdk.tokenProvider.getToken(), 5),
                        new MultiTypeHolder(null),
                        sdk.config.getChannelKey(), offerResource.getTransactionId());

                ((CachingDatabaseHandler) storage).removeWalletItem(offerResource);
                // Set after removeWalletItem, on the in-memory resource that the returned
                // OfferDeliveryWrapper reads.
                offerResource.setStatus(OfferStatus.DELETED);

                returnOffer = new OfferDeliveryWrapper(offerResource);
            } else {
                Log2.LOG.info("Could not find offer with the provided transaction id for deletion");
                // No stored copy means no server request. The caller's offer is still reported as
                // SUCCESS, with its status forced to DELETED by the wrapper.
                returnOffer = new DeletedOfferWrapper(offer);
            }

        }

        // SUCCESS whenever a non-null offer was given, whether or not it was found in storage.
        postMessage(new DeleteOfferMessage(returnOffer != null ? DeleteOfferMessage.Type.SUCCESS
                : DeleteOfferMessage.Type.FAILED, returnOffer));
        return returnOffer != null;
    }
}
