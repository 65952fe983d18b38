package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager

import timber.log.Timber

/**
 * Clears the current credential state using the provided credential client.
 */
internal class ClearCredentialStateCoroutine(private val provider: CredentialManager) {

    /**
     * Invokes the clearing operation and logs the result or the error.
     */
    suspend operator fun invoke() {
        // Any Exception is logged and swallowed, so callers never see a failed clear.
        try {
            val request = ClearCredentialStateRequest()
            val result: Unit = provider.clearCredentialState(request)
            Timber.d("Successfully cleared credential state: $result")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear credential state")
        }
    }
}
