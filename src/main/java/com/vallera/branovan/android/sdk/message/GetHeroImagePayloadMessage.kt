package com.vallera.branovan.android.sdk.message

/**
 * Result of getHeroImagePayload: the JSON payload bytes, null on failure.
 */
class GetHeroImagePayloadMessage(val type: Type, val payload: ByteArray?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
