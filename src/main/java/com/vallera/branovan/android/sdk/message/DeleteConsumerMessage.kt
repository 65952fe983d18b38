/*
 * Carries the result of deleting a consumer: a status type plus a DeleteConsumerResult that may be
 * null.
 */
package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.DeleteConsumerResult

data class DeleteConsumerMessage(val type: Type, val deleteConsumerResult: DeleteConsumerResult?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED_NO_CONNECTION,
        FAILED
    }
}
