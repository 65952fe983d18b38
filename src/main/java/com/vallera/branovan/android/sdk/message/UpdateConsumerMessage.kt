package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Consumer

/**
 * Result of updateConsumer: the consumer as the server stored it, null on failure.
 */
class UpdateConsumerMessage(val type: Type, val consumer: Consumer?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION
    }
}
