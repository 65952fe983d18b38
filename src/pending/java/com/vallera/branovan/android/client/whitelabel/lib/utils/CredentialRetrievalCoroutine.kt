package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * The coroutine wrapper used to perform credential retrieval operation.
 */
internal class CredentialRetrievalCoroutine(private val credentialController: CredentialController,
                                            private val request: B1.E_2,
                                            private val onFailure: () -> Unit) {

    /**
     * Invokes the credential retrieval operation and manages the result/error status.
     */
    suspend operator fun invoke() {
        // C1.d_2 is treated as a user cancel and only logged. Every other Exception calls
        // onFailure, so onFailure never runs on cancel or success.
        try {
            val activity = credentialController.activity
            val response = credentialController.credentialClient.f(
                activity, request)
            CredentialController.onCredentialResult(credentialController, response.a)
        } catch (ex: C1.d_2) {
            // The user may cancel the login attempt
            xd.d_2.a.b("User cancelled")
        } catch (ex: Exception) {
            onFailure()
        }
    }
}
