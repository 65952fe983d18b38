/*
 * Reads offer deliveries out of the cached wallet and hides offers whose status is in a set chosen
 * at construction. Both methods convert the wallet fresh on each call, so they reflect the cache
 * at that moment.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.model.OfferStatus;
import branovan.support.BranovanResource;
import branovan.support.BranovanUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class OfferReader {
	/**
	 * The weak reference does not keep the handler alive. Once it is collected, getOffer returns
	 * null and getOffers returns an empty list.
	 */
	private WeakReference<CachingDatabaseHandler> dbHandlerRef;
	private final List<OfferStatus> hideStatuses;

	public OfferReader(final CachingDatabaseHandler pDbHandler, final OfferStatus ... pHideStatuses) {
		dbHandlerRef = new WeakReference<CachingDatabaseHandler>(pDbHandler);
		hideStatuses = new ArrayList<OfferStatus>();

		// Passing an explicit null array, or no statuses, leaves the hide list empty, so no offer
		// is filtered.
		if (null != pHideStatuses) {
			hideStatuses.addAll(Arrays.asList(pHideStatuses));
		}
	}


	public OfferDeliveryResource getOffer(final String pOfferUid) {
		final CachingDatabaseHandler dbHandler = dbHandlerRef.get();
		if (null == dbHandler) {
			return null;
		}
		List<BranovanResource> resources = BranovanUtils.toBranovanResources(dbHandler.getWallet());

		for (BranovanResource r : resources) {
			if (r.isOfferDelivery()) {
				// pOfferUid must not be null, since equals is called on it. The first offer whose
				// transaction id matches is the one used.
				if (pOfferUid.equals(r.getTransactionId())) {
					OfferDeliveryResource offer = (OfferDeliveryResource) r.item;
					// A matching offer with a hidden status yields null rather than a search for
					// another match.
					if (!hideStatuses.isEmpty()) {
						if (hideStatuses.contains(offer.getStatus())) {
							return null;
						}
					}

					return offer;
				}
			}
		}
		return null;
	}


	/**
	 * @return All Offers from wallet
	 */
	public Collection<OfferDeliveryResource> getOffers() {
		final List<OfferDeliveryResource> offers = new ArrayList<OfferDeliveryResource>();

		final CachingDatabaseHandler dbHandler = dbHandlerRef.get();
		if (null == dbHandler) {
			return offers;
		}
		List<BranovanResource> resources = BranovanUtils.toBranovanResources(dbHandler.getWallet());

		for (BranovanResource r : resources) {
			if (r.isOfferDelivery()) {
				OfferDeliveryResource offer = (OfferDeliveryResource) r.item;
				if (!hideStatuses.isEmpty()) {
					if (hideStatuses.contains(offer.getStatus())) {
						continue;
					}
				}

				offers.add(offer);
			}
		}

		return offers;
	}
}
