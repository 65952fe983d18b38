/*
 * Reports the outcome of a redemption attempt as a status type, along with the redemption and its
 * result, either of which may be null.
 */
package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Redemption
import com.vallera.branovan.android.sdk.model.RedemptionResult

class RedemptionResultMessage(val type: Type, val redemption: Redemption?, val redemptionResult: RedemptionResult?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED_NO_CONNECTION,
        FAILED
    }

    /**
     * The text starts with the fully qualified class name, and %s prints a missing redemption or
     * result as null.
     */
    override fun toString(): String {
        return String.format(
            "[%s type: %s redemption: %s redemptionResult: %s]", RedemptionResultMessage::class.java.name,
            type, redemption, redemptionResult
        )
    }
}
