/*
 * Exposes a RedemptionResultResource through the RedemptionResult interface and converts raw
 * wallet entries into client objects on every read. Offer deliveries are wrapped in
 * OfferDeliveryWrapper. Each loyalty balance is replaced by its loyalty scheme, which carries the
 * balance as loyaltyPoints. The first read detaches each scheme and records it in schemes, so
 * later reads take it from there.
 */
package com.vallera.branovan.android.lib.resource.core

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource
import com.vallera.branovan.android.sdk.model.Action
import com.vallera.branovan.android.sdk.model.RedemptionResult
import branovan.support.OfferDeliveryWrapper

class RedemptionResultClientAdapter(
        private val redemptionResultResource: RedemptionResultResource
) : RedemptionResult {

    /**
     * Keyed by reference identity, so two balances that compare equal still map to their own
     * schemes.
     */
    private val schemes = java.util.IdentityHashMap<LoyaltySchemeBalanceResource, Any>()

    override val action: Action?
        get() {
            return redemptionResultResource.action
        }

    override val wallet: List<Any>
        get() {
            return redemptionResultResource.wallet.map {
                if (it is OfferDeliveryResource) {
                    return@map OfferDeliveryWrapper(it)
                }
                // Any entry that is neither an offer delivery nor a loyalty balance makes !!
                // throw.
                val balance = (it as? LoyaltySchemeBalanceResource)!!
                // getValue throws if the balance has no scheme and none was recorded by an earlier
                // read of this adapter.
                val loyaltyScheme = balance.loyaltyScheme ?: return@map schemes.getValue(balance)
                loyaltyScheme.loyaltyPoints = balance
                schemes[balance] = loyaltyScheme
                // This changes the wrapped resource. Once read, each balance's loyaltyScheme is
                // null, so later reads return the scheme kept by this adapter.
                balance.loyaltyScheme = null
                loyaltyScheme
            }
        }

}
