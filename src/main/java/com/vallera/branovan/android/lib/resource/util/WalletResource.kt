/*
 * Mutable data holder bound by Jackson for one wallet item, combining voucher dates and code, an
 * offer, a loyalty scheme with stamps and transactions, and points or balance.
 */
package com.vallera.branovan.android.lib.resource.util

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import com.vallera.branovan.android.lib.resource.core.Transaction
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceStampCollectionResource
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource

import java.util.Date

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor, and Jackson can
 * fill the var properties through their setters.
 */
data class WalletResource (
    var itemId: String? = null,
    var passbookUrl: String? = null,
    var voucherCode: String? = null,
    var statusChangedDate: Date? = null,
    var voucherStart: Date? = null,
    var voucherExpiry: Date? = null,
    var cardPoints: Int = 0,
    var verificationRequired: Boolean = false,
    var offer: OfferResource? = null,
    var loyaltyScheme: LoyaltySchemeResource? = null,
    var stampCollection: List<LoyaltySchemeBalanceStampCollectionResource>? = null,
    var transactions: List<Transaction>? = null,
    var balance: Double? = null,
    @JsonDeserialize(using = WalletResourceDeserializer::class)
    var objectives: List<Any>? = null,
    var displayValue: String? = null,
    var state: String? = null
)
