package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException

import timber.log.Timber

/**
 * The coroutine wrapper used to perform credential retrieval operation.
 */
internal class CredentialRetrievalCoroutine(private val credentialController: CredentialController,
                                            private val request: PrepareGetCredentialResponse.PendingGetCredentialHandle,
                                            private val onFailure: () -> Unit) {

    /**
     * Invokes the credential retrieval operation and manages the result/error status.
     */
    suspend operator fun invoke() {
        // A cancellation is treated as a user cancel and only logged. Every other Exception calls
        // onFailure, so onFailure never runs on cancel or success.
        try {
            val activity = credentialController.activity
            val response = credentialController.credentialClient.getCredential(
                activity, request)
            credentialController.onCredentialResult(response.credential)
        } catch (ex: GetCredentialCancellationException) {
            // The user may cancel the login attempt
            Timber.d("User cancelled")
        } catch (ex: Exception) {
            onFailure()
        }
    }
}
