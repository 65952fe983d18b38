package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Offer

/**
 * Result of deleteOffer; on success the offer reports the DELETED status.
 */
class DeleteOfferMessage(val type: Type, val offer: Offer?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION
    }
}
