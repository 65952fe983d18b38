package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.PushMessage

/**
 * Result of handlePush, carrying the push that was applied.
 */
class HandlePushMessage(val type: Type, val pushMessage: PushMessage?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
