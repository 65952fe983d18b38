package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Consumer

/**
 * Result of loadCurrentConsumer: the stored consumer.
 */
class LoadConsumerMessage(val type: Type, val consumer: Consumer?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
