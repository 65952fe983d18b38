package com.vallera.branovan.android.sdk.message

/**
 * Result of resetConsumerPassword, for the reset request and for its completion alike.
 */
class PasswordChangeMessage(val type: Type) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
