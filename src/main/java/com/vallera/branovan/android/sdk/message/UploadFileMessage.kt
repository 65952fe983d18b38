package com.vallera.branovan.android.sdk.message

/**
 * Result of the profile image upload.
 */
class UploadFileMessage(val type: Type) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
