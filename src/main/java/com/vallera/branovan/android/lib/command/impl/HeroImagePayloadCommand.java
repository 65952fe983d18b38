/*
 * Builds the serialized payload for a hero image request from local data only: available offers,
 * stored sites, loyalty balances in the wallet, the consumer, the last known location and the
 * requested variant. execute gathers these from storage and the location provider and packs them
 * into one HeroImagePayload. It serializes that with the shared ObjectMapper and reports the
 * bytes, or null on failure, through a GetHeroImagePayloadMessage. No network request is made.
 */
package com.vallera.branovan.android.lib.command.impl;

import android.location.Location;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.OfferReader;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDelivery;
import com.vallera.branovan.android.lib.resource.util.HeroImagePayload;
import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.OfferStatus;

import java.util.ArrayList;
import java.util.Collection;

import consumer.LocationProvider;
import logging.Log2;
import branovan.support.BranovanUtils;

/**
 * Retrieves the payload for the hero payload request.
 *
 */
public final class HeroImagePayloadCommand extends BaseCommand {

    public final HeroImage heroImage;

    public final LocationProvider locationProvider;

    /**
     * Passed unchanged into the payload; execute does not interpret it.
     */
    public final int variant;

    public HeroImagePayloadCommand(final CachingDatabaseHandler storage,
            final LocationProvider locationProvider, final HeroImage heroImage,
            final int variant) {
        super(storage, false, true);
        this.locationProvider = locationProvider;
        this.variant = variant;
        this.heroImage = heroImage;
    }

    @Override
    public final void sendFailure() {

        sendMessage(new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.FAILED, null));
    }

    @Override
    public final byte[] execute() {

        CachingDatabaseHandler cachingStorage = (CachingDatabaseHandler) consumerStorage;

        // Load the list from the storage
        OfferReader storageReader = new OfferReader(cachingStorage);
        Collection<? extends OfferDelivery> offers = storageReader.getOffers();
        Log2.logger.info("Number of offers: " + offers.size());
        ArrayList<OfferDelivery> filteredList = new ArrayList<OfferDelivery>();
        for (OfferDelivery offerDelivery : offers) {
            // Only offers whose status is AVAILABLE go into the payload; every other status is
            // logged with the offer's name and left out.
            if (offerDelivery.getStatus() == OfferStatus.AVAILABLE) {
                filteredList.add(offerDelivery);
            } else {
                Log2.logger.info("Not adding offer: " + offerDelivery.getOffer().getName() + " status: "
                        + offerDelivery.getStatus());
            }

        }

        // Load the site list from the storage
        ArrayList<SiteResource> loadedSites = cachingStorage.loadList(SiteResource.class, "sites");
        // Sites are read from the list stored under the name "sites".
        Log2.logger.info("Got number of sites: %s", loadedSites.size());

        // Load the wallet from storage
        ArrayList<LoyaltySchemeBalanceResource> walletList = new ArrayList<LoyaltySchemeBalanceResource>();
        for (Object walletItem : cachingStorage.getWallet()) {
            // isAssignableFrom keeps loyalty balances and any subclass of them; every other wallet
            // item is dropped.
            if (LoyaltySchemeBalanceResource.class.isAssignableFrom(walletItem.getClass())) {
                walletList.add((LoyaltySchemeBalanceResource) walletItem);
            }
        }

        // May be null; it is passed to the payload constructor unchanged.
        Location lastLoc = locationProvider.getLocation();
        HeroImagePayload payload = new HeroImagePayload(consumer, lastLoc, variant,
                loadedSites, filteredList, walletList);

        byte[] itemBytes = null;
        // Any exception from serialization is logged and leaves itemBytes null, so the method
        // still completes and reports FAILED instead of throwing.
        try {
            itemBytes = BranovanUtils.getObjectMapper().writeValueAsBytes(payload);
        } catch (Exception ex) {
            Log2.logger.error(ex, "Failed to serialize hero payload");
        }

        if (itemBytes != null) {
            sendMessage(new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.SUCCESS, itemBytes));
        } else {
            sendMessage(new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.FAILED, itemBytes));
        }

        // Returns the same bytes sent in the SUCCESS message, or null after a serialization
        // failure.
        return itemBytes;
    }
}
