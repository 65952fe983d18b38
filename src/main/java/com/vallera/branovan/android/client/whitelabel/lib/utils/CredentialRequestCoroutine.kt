package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.NoCredentialException

import timber.log.Timber

/**
 * The coroutine wrapper used to perform authorization request.
 */
internal class CredentialRequestCoroutine(private val credentialController: CredentialController,
                                          private val request: GetCredentialRequest,
                                          private val onComplete: (() -> Unit)?) {

    /**
     * Invokes the get credential request and manages the result/error status.
     */
    suspend operator fun invoke() {
        // onComplete runs only when no credential is available. It is not called on success or on other
        // exceptions, which are only logged.
        try {
            val activity = credentialController.activity
            val response = credentialController.credentialClient.getCredential(activity,
                request)
            credentialController.onCredentialResult(response.credential)
        } catch (ex: NoCredentialException) {
            onComplete?.invoke()
        } catch (ex: Exception) {
            Timber.e(ex, "Failed")
        }
    }
}
