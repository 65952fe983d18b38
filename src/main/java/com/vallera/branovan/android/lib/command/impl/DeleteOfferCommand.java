/*
 * Deletes one wallet offer. execute looks the offer up in local storage by transaction id, asks
 * the server to delete it, drops it from the stored wallet and reports the outcome as a
 * DeleteOfferMessage. The three failure callbacks each report a failure type with the requested
 * offer attached. execute reports SUCCESS with a DELETED view of the offer, or FAILED when no
 * offer was given. Storage and consumer come from the inherited consumerStorage and consumer
 * fields.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.OfferReader;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.OfferStatus;

import response.CommandError;
import logging.Log2;
import holder.MultiTypeHolder;
import branovan.client.BranovanClient;
import request.RequestParams;
import branovan.support.OfferDeliveryWrapper;

/**
 * Implements the delete offer command.
 *
 */
public final class DeleteOfferCommand extends BaseCommand {

    /**
     * Client whose gateway, config and token provider build and send the delete request.
     */
    public final BranovanClient sdk;

    /**
     * Offer to delete; only its transaction id is used for the lookup, and it is echoed in every
     * failure message.
     */
    public final Offer offer;

    public DeleteOfferCommand(final CachingDatabaseHandler storage, final BranovanClient sdk,
            final Offer offer) {

        super(storage, true, true);
        this.offer = offer;
        this.sdk = sdk;
    }

    @Override
    public final void onConnectionFailure() {

        sendMessage(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED_NO_CONNECTION, offer));
    }

    @Override
    public final void sendFailure() {

        sendMessage(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer));
    }

    @Override
    public final void onBranovanException(CommandError info) {

        // Unlike the other two failure callbacks, this one passes the error info along with the
        // message.
        sendMessageWithResponse(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer), info);
    }

    @Override
    public final Object execute() {

        // Stays null only when no offer was given, which is the sole path to a FAILED message and
        // a false result.
        Offer returnOffer = null;

        if (offer != null) {
            // Find the stored offer by its transaction id
            OfferDeliveryResource offerResource = new OfferReader((CachingDatabaseHandler) consumerStorage)
                    .getOffer(offer.getTransactionId());

            if (offerResource != null) {

                Log2.logger.info("Starting to delete offer with status:" + offerResource.getStatus());

                // Request method code 4
                sdk.gateway.executeRequest(
                        AuthorityHelpersKt.app(sdk.config, new StringBuilder(),
                                "search/wallet/{channelKey}/offer/{offerKey}"),
                        4,
                        new RequestParams(consumer, sdk.config.getChannelKey(), null,
                                sdk.config.getWhitelabelVersion(), sdk.tokenProvider.getLocation(), 5),
                        new MultiTypeHolder(null),
                        sdk.config.getChannelKey(), offerResource.getTransactionId());

                ((CachingDatabaseHandler) consumerStorage).removeWalletItem(offerResource);
                // The request's response is not read, so removal and this status change run
                // whatever the server returned. Marking the resource DELETED lets the wrapper
                // built below report the new status.
                offerResource.setStatus(OfferStatus.DELETED);

                returnOffer = new OfferDeliveryWrapper(offerResource);
            } else {
                Log2.logger.info("Could not find offer with the provided transaction id for deletion");
                // An offer missing from storage still counts as deleted: the caller's own offer is
                // wrapped so getStatus reports DELETED, and the message is SUCCESS.
                returnOffer = new DeletedOfferWrapper(offer);
            }

        }

        sendMessage(new DeleteOfferMessage(returnOffer != null ? DeleteOfferMessage.Type.SUCCESS
                : DeleteOfferMessage.Type.FAILED, returnOffer));
        // Returns a Boolean, not the offer; the offer itself reaches listeners only through the
        // message.
        return returnOffer != null;
    }
}
