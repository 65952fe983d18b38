package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Consumer

/**
 * Result of both loginConsumer calls: the signed-in consumer, null on failure.
 */
class LoginConsumerMessage(val type: Type, val consumer: Consumer?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION,
        FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED,
        FAILED_INVALID_ACCESS_TOKEN,
        FAILED_INVALID_CREDENTIALS
    }
}
