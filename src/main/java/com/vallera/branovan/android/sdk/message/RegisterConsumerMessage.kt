package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Consumer

/**
 * Result of registerConsumer: the registered consumer, null on failure.
 */
class RegisterConsumerMessage(val type: Type, val consumer: Consumer?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION,
        FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED,
        FAILED_INVALID_PROMOTION_CODE,
        FAILED_USER_EXISTS
    }
}
