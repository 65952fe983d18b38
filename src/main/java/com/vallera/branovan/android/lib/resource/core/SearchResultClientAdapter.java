/*
 * Builds a client-facing view of a search result. The constructor shares all fields with the
 * source, then rebuilds nearby and wallet into its own lists, which the overridden getters return
 * instead of the base ones. Nearby offers are wrapped and loyalty schemes kept; wallet items go
 * through processDeliveries, which also rewrites offer objectives recursively. The conversion
 * changes objects reachable from the source result.
 */
package com.vallera.branovan.android.lib.resource.core;

import branovan.support.OfferDeliveryWrapper;
import branovan.support.OfferResourceWrapper;
import branovan.support.BranovanResource;
import branovan.support.BranovanUtils;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that wraps nearby offers and flattens wallet deliveries, including offer objectives, for clients.
 */
public class SearchResultClientAdapter extends SearchResultResource {

    private final List<Object> nearby = new ArrayList<>();
    private final List<Object> wallet = new ArrayList<>();

    public SearchResultClientAdapter(SearchResultResource searchResult) {
        super(searchResult);

        if (searchResult.getNearby() != null) {
            for (Object nearbyItem : searchResult.getNearby()) {
                // Items that are neither offers nor loyalty schemes are not copied into nearby.
                if (OfferResource.class.isAssignableFrom(nearbyItem.getClass())) {
                    OfferResource offer = (OfferResource) nearbyItem;
                    nearby.add(new OfferResourceWrapper(offer));

                } else if (LoyaltySchemeResource.class.isAssignableFrom(nearbyItem.getClass())) {
                    nearby.add(nearbyItem);
                }
            }
        }

        if (searchResult.getWallet() != null) {

            wallet.addAll(processDeliveries(BranovanUtils.toBranovanResources(searchResult.getWallet())));
        }
    }

    /**
     * Process the deliveries and extract their content
     *
     * @param childDeliveries the deliveries to process
     * @return the wrapped offer deliveries and loyalty schemes
     */
    private List<Object> processDeliveries(List<BranovanResource> childDeliveries) {

        // Entries that are neither offer deliveries nor loyalty balances are left out of the
        // result.
        List<Object> resultChildren = new ArrayList<>();

        for (BranovanResource resource : childDeliveries) {
            if (resource.isOfferDelivery()) {

                OfferDeliveryResource delivery = (OfferDeliveryResource) resource.item;

                OfferResource offer = delivery.getOffer();

                // Objectives are converted with the same rules and written back onto the offer, so
                // nested deliveries also end up wrapped. This mutates the offer object shared with
                // the source result.
                if (!offer.getObjectives().isEmpty()) {
                    offer.setObjectives(processDeliveries(BranovanUtils.toBranovanResources(offer.getObjectives())));
                }

                resultChildren.add(new OfferDeliveryWrapper(delivery));

            } else if (resource.isLoyaltyBalance()) {

                LoyaltySchemeBalanceResource loyaltyBalance = (LoyaltySchemeBalanceResource) resource.item;
                LoyaltySchemeResource loyalty = loyaltyBalance.getLoyaltyScheme();

                // Inverts the link: the scheme now holds its balance, and the balance's scheme
                // reference is cleared. Only the scheme, not the balance, is returned.
                loyalty.setLoyaltyPoints(loyaltyBalance);

                loyaltyBalance.setLoyaltyScheme(null);

                resultChildren.add(loyalty);

            }
        }

        return resultChildren;
    }

    @Override
    public List<Object> getNearby() {
        return nearby;
    }

    @Override
    public List<Object> getWallet() {
        return wallet;
    }
}
