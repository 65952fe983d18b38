/*
 * Enrolls the consumer in a loyalty scheme. execute posts the last known location to the scheme's
 * wallet endpoint, turns the WalletResource reply into a loyalty balance, stores that balance in
 * the wallet and reports the scheme with its points through an IssueLoyaltySchemeMessage. The
 * three failure callbacks send failure messages with no payload, and a server error maps one
 * status to FAILED_ALREADY_EXISTS.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.location.Location;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.util.WalletResource;
import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage;

import java.util.HashMap;
import java.util.Map;

import response.ApiResponse;
import response.CommandError;
import consumer.LocationProvider;
import logging.Log2;
import holder.MultiTypeHolder;
import branovan.client.HttpStatus;
import branovan.client.BranovanClient;
import request.RequestParams;

/**
 * Implements the issue of loyalty card command.
 *
 */
public final class IssueLoyaltySchemeCommand extends BaseCommand {

    public final BranovanClient sdk;

    public final LoyaltySchemeResource loyaltyScheme;

    /**
     * Supplies the location sent as latitude and longitude; sdk.tokenProvider supplies the
     * location passed inside RequestParams.
     */
    public final LocationProvider locationProvider;

    public IssueLoyaltySchemeCommand(BranovanClient sdk, CachingDatabaseHandler storage,
            com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource loyaltyScheme,
            LocationProvider locationProvider) {

        super(storage, true, true);
        this.sdk = sdk;
        this.loyaltyScheme = loyaltyScheme;
        this.locationProvider = locationProvider;
    }

    @Override
    public final void onConnectionFailure() {

        sendMessage(new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED_NO_CONNECTION, null));
    }

    @Override
    public final void sendFailure() {

        sendMessage(new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED, null));
    }

    @Override
    public final void onBranovanException(CommandError info) {

        Log2.logger.info("Exception response info is:" + info);

        IssueLoyaltySchemeMessage message;
        // Matches on the enum ordinal, so the mapping depends on the declaration order of the
        // HttpStatus constants. Ordinal 25 gives FAILED_ALREADY_EXISTS and every other status
        // gives FAILED, both sent with the error info.
        switch (((HttpStatus) info.status).ordinal()) {
            case 25:
                message = new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED_ALREADY_EXISTS, null);
                break;
            default:
                message = new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED, null);
                break;
        }

        sendMessageWithResponse(message, info);
    }

    @Override
    public final Object execute() {

        LoyaltySchemeResource returnedBalance = null;

        // A null location is allowed; generateRequestParams then sends an empty map.
        Location lastLoc = locationProvider.getLocation();

        // Request method code 2
        ApiResponse response =
                sdk.gateway.executeRequest(AuthorityHelpersKt.app(sdk.config,
                        new StringBuilder(), "search/wallet/{channelKey}/loyalty/{schemeKey}"),
                        2,
                        new RequestParams(consumer, sdk.config.getChannelKey(), generateRequestParams(lastLoc),
                                sdk.config.getWhitelabelVersion(), sdk.tokenProvider.getLocation(), 5),
                        new MultiTypeHolder(WalletResource.class),
                        sdk.config.getChannelKey(), loyaltyScheme.getLoyaltySchemeKey());

        // A null body means a FAILED message with no scheme and a null return, with no storage
        // change.
        WalletResource walletResource = (WalletResource) response.body;

        LoyaltySchemeBalanceResource balance = null;
        IssueLoyaltySchemeMessage.Type messageType = IssueLoyaltySchemeMessage.Type.FAILED;
        if (walletResource != null) {

            balance = new LoyaltySchemeBalanceResource(walletResource);
            // Reads the consumer's user key, so a successful reply requires a non-null consumer.
            balance.setConsumerKey(consumer.getUserKey());
            ((CachingDatabaseHandler) consumerStorage).updateWalletItem(balance);
            // The balance is stored first. Its scheme is then taken out, given the balance as its
            // points, and cleared from the balance. The message therefore carries the scheme
            // holding its points, while the returned balance no longer holds the scheme.
            returnedBalance = balance.getLoyaltyScheme();
            returnedBalance.setLoyaltyPoints(balance);
            balance.setLoyaltyScheme(null);
            messageType = IssueLoyaltySchemeMessage.Type.SUCCESS;
        }

        sendMessage(new IssueLoyaltySchemeMessage(messageType, returnedBalance));

        // Returns the balance, not the scheme sent in the message.
        return balance;
    }

    private Map<String, String> generateRequestParams(Location location) {

        // For example, a location at 51.5, -0.12 yields latitude "51.5" and longitude "-0.12", the
        // String.valueOf forms of the doubles.
        Map<String, String> requestParams = new HashMap<String, String>();
        if (location != null) {
            requestParams.put("latitude", String.valueOf(location.getLatitude()));
            requestParams.put("longitude", String.valueOf(location.getLongitude()));
        }

        return requestParams;
    }
}
