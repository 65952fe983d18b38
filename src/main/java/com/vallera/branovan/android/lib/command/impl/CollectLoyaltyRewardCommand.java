/*
 * Records that a reward tier of a loyalty scheme was collected by writing a REWARD event into
 * local storage, then reports SUCCESS or FAILED as a CollectLoyaltyRewardMessage. It needs a
 * logged-in consumer and a loyalty balance for the scheme in the stored wallet; without that
 * balance nothing is written. execute() returns true only when the event was saved.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.SqliteStorageHelper;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventType;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.RewardTier;

import java.util.Date;
import java.util.List;

import logging.Log2;
import branovan.support.BranovanUtils;
import branovan.support.BranovanResource;

public final class CollectLoyaltyRewardCommand extends BaseCommand {

    public final LoyaltyScheme loyaltyScheme;
    public final RewardTier rewardTier;

    public CollectLoyaltyRewardCommand(CachingDatabaseHandler consumerStorage, LoyaltyScheme loyalty, RewardTier reward) {
        super(consumerStorage, true, true);

        this.loyaltyScheme = loyalty;
        this.rewardTier = reward;
    }

    @Override
    public final Object execute() {
        CachingDatabaseHandler cachingDatabaseHandler = (CachingDatabaseHandler)this.consumerStorage;
        // The wallet is read through the same handler whose database later receives the event.
        List<BranovanResource> resourcesList = BranovanUtils.toBranovanResources(cachingDatabaseHandler.getWallet());

        LoyaltySchemeBalanceResource balanceResource = null;
        // The first wallet item that is a loyalty balance with the scheme's key ends the search.
        // Whether such a match exists decides if the event is written.
        for(BranovanResource wir : resourcesList) {
            if(wir.isLoyaltyBalance() && wir.getKey().equals(loyaltyScheme.getLoyaltySchemeKey())) {
                balanceResource = (LoyaltySchemeBalanceResource) wir.item;
                break;
            }
        }

        if(null == balanceResource) {
            sendFailure();
        } else {
            LoyaltyEventResource brewardResource = new LoyaltyEventResource();
            brewardResource.setLoyaltySchemeKey(this.loyaltyScheme.getLoyaltySchemeKey());
            brewardResource.setClientStatus(LoyaltyEventResource.ClientStatus.SUCCESS);

            brewardResource.setType(LoyaltyEventType.REWARD);
            brewardResource.setValidatedOn(new Date());
            brewardResource.setPoints(this.rewardTier.getPointValue());

            // Store the event under a date key and remember the last successful event time per scheme
            SqliteStorageHelper database = cachingDatabaseHandler.database;
            try {
                String date;
                // Rewards are collected one at a time (serially), so the next free second is this event's own key.
                synchronized (cachingDatabaseHandler.dateFormat) {
                    // Probes keys built from the formatted validatedOn time, moving it 1000 ms
                    // later each time the key is taken. Example: if the key for the formatted time
                    // T is taken, validatedOn becomes T plus 1000 ms and is formatted and checked
                    // again. The time that finally gives a free key is both part of the key and
                    // the saved validatedOn.
                    while (database.containsKey("loyevents" + cachingDatabaseHandler.dateFormat.format(brewardResource.getValidatedOn()))) {
                        brewardResource.setValidatedOn(new Date(brewardResource.getValidatedOn().getTime() + 1000));
                    }
                    date = cachingDatabaseHandler.dateFormat.format(brewardResource.getValidatedOn());
                }
                long time = brewardResource.getValidatedOn().getTime();
                String key = "loyevents" + date;
                Log2.logger.debug("Saving loyalty event:" + brewardResource + " validated on: " + brewardResource.getValidatedOn()
                        + " key:" + key);
                Log2.logger.debug("Saving loyalty event with key: " + key);
                database.save(key, BranovanUtils.serialize(brewardResource));
                if(brewardResource.getClientStatus() == LoyaltyEventResource.ClientStatus.SUCCESS) {
                    // The scheme's last-event time is stored as the decimal millisecond string of
                    // the saved event. A failure to write it is only logged and does not fail the
                    // command.
                    byte[] bytes = ("" + time).getBytes();
                    try {
                        database.save("loyschemelastevent" + brewardResource.getLoyaltySchemeKey(), bytes);
                    } catch(Exception exc) {
                        Log2.logger.error(exc, "Failed to save loyalty scheme event last timestamp");
                    }
                }
            } catch(Exception exc) {
                // Storage errors are logged, then FAILED is sent and false returned.
                Log2.logger.error(exc, "Could not save or update loyalty event");
                sendFailure();
                return false;
            }

            sendMessage(new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.SUCCESS, this.loyaltyScheme, this.rewardTier));
            return true;
        }

        // Reached only when no balance was found, after FAILED was sent.
        return false;
    }

    @Override
    public final void sendFailure() {
        sendMessage(new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.FAILED, this.loyaltyScheme, this.rewardTier));
    }
}
