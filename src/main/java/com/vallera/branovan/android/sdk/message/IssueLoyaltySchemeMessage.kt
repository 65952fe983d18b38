package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.LoyaltyScheme

/**
 * Result of issueLoyaltyScheme: the joined scheme with its balance, null on failure.
 */
class IssueLoyaltySchemeMessage(val type: Type, val loyaltyScheme: LoyaltyScheme?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION,
        FAILED_ALREADY_EXISTS
    }
}
