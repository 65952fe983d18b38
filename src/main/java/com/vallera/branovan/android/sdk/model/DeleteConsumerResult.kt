package com.vallera.branovan.android.sdk.model

/**
 * Answer to an account deletion request.
 */
interface DeleteConsumerResult {
    val confirmationCode: String?
}
