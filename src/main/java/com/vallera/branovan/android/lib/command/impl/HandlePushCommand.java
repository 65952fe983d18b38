/*
 * Applies a server push to the locally stored wallet, choosing the work by the push action string.
 * For OFFER_USED it removes the stored offer whose key matches the push resource. For
 * STAMP_COLLECTED it finds the loyalty balance with that key, updates its point total, marks the
 * stamp for the pushed site key collected, then rewrites the balance in storage. Every run sends
 * one HandlePushMessage carrying the push and returns the same success flag.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.OfferReader;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceStampCollectionResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.message.HandlePushMessage;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.branovan.android.sdk.model.PushMessage;

import java.util.Iterator;
import java.util.List;

import logging.Log2;
import branovan.support.BranovanResource;
import branovan.support.BranovanUtils;

/**
 * Implements the handle push command, which applies updates received by push to the stored wallet.
 *
 */
public final class HandlePushCommand extends BaseCommand {

    public final PushMessage pushMessage;

    public HandlePushCommand(CachingDatabaseHandler cachingDatabaseHandler, PushMessage pushMessage) {

        super(cachingDatabaseHandler, true, true);
        this.pushMessage = pushMessage;
    }

    @Override
    public final Object execute() {

        // The push resource names the target item: an offer key for OFFER_USED, or a loyalty
        // balance key for STAMP_COLLECTED.
        final String offerKey = pushMessage.getResource();
        // Starts true, so an action matching neither branch reports SUCCESS without touching
        // storage.
        boolean success = true;

        if ("OFFER_USED".equals(pushMessage.getAction())) {

            final OfferDeliveryResource offerToRemove =
                    new OfferReader((CachingDatabaseHandler) consumerStorage).getOffer(offerKey);
            if (offerToRemove == null) {
                Log2.logger.warn(AuthorityHelpersKt.body(
                        "Handling push, offer not found for resource:", offerKey));
                // A missing offer only logs a warning and fails; storage is left unchanged.
                success = false;
            } else {
                Log2.logger.info("Removing offer with key:" + offerToRemove.getTransactionId());
                ((CachingDatabaseHandler) consumerStorage).removeWalletItem(offerToRemove);
            }
        } else if ("STAMP_COLLECTED".equals(pushMessage.getAction())) {

            LoyaltySchemeBalanceResource balance = null;
            List<BranovanResource> walletList =
                    BranovanUtils.toBranovanResources(((CachingDatabaseHandler) consumerStorage).getWallet());
            Iterator<BranovanResource> wsIterator = walletList.iterator();
            while (wsIterator.hasNext()) {
                BranovanResource resource = wsIterator.next();
                // Stops at the first wallet resource that is a loyalty balance and has a key equal
                // to the pushed one; other resources with the same key are skipped.
                if (resource.isLoyaltyBalance() && resource.getKey().equals(offerKey)) {

                    balance = (LoyaltySchemeBalanceResource) resource.item;
                    break;
                }
            }

            if (balance == null) {
                success = false;
            } else {

                // Integer.parseInt throws NumberFormatException if pointsTotal is missing or not a
                // whole number, before any change is made to the balance.
                int newPointsTotal = Integer.parseInt(pushMessage.getString("pointsTotal"));
                balance.setPointsTotal(newPointsTotal);
                String siteKey = pushMessage.getString("siteKey");
                List<LoyaltySchemeBalanceStampCollection> stampCollection = balance.getStampCollection();
                // A balance without stamp collections still gets its new total. Otherwise only the
                // first collection whose site key matches is marked collected, and with no match
                // nothing is marked.
                if (stampCollection != null) {
                    for (LoyaltySchemeBalanceStampCollection stampCollect : stampCollection) {
                        if (stampCollect.getSite().getSiteKey().equals(siteKey)) {
                            ((LoyaltySchemeBalanceStampCollectionResource) stampCollect).setCollected(true);
                            Log2.logger.info("Updated stamp collection with site key:" + siteKey + " to be collected");
                            break;
                        }
                    }
                }

                ((CachingDatabaseHandler) consumerStorage).removeWalletItem(balance);
                ((CachingDatabaseHandler) consumerStorage).updateWalletItem(balance);
            }
        }

        sendMessage(new HandlePushMessage(success ? HandlePushMessage.Type.SUCCESS : HandlePushMessage.Type.FAILED,
                pushMessage));

        return success;
    }

    @Override
    public final void sendFailure() {

        sendMessage(new HandlePushMessage(HandlePushMessage.Type.FAILED, pushMessage));
    }
}
