package com.vallera.branovan.android.sdk.message

/**
 * Result of postPromotionCode: the code sent and the server's description of a refusal.
 */
class PromotionCodeResultMessage(val type: Type, val promotionCode: String?, val description: String?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION,
        FAILED_ALREADY_ISSUED,
        FAILED_INVALID_PROMO_CODE
    }
}
