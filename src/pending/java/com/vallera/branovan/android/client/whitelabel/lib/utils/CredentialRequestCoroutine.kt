package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * The coroutine wrapper used to perform authorization request.
 */
internal class CredentialRequestCoroutine(private val credentialController: CredentialController,
                                          private val request: B1.x_2,
                                          private val onComplete: (() -> Unit)?) {

    /**
     * Invokes the get credential request and manages the result/error status.
     */
    suspend operator fun invoke() {
        // onComplete runs only when C1.i_2 is thrown. It is not called on success or on other
        // exceptions, which are only logged.
        try {
            val activity = credentialController.activity
            val response = credentialController.credentialClient.e(activity,
                request)
            CredentialController.onCredentialResult(credentialController, response.a)
        } catch (ex: C1.i_2) {
            onComplete?.invoke()
        } catch (ex: Exception) {
            xd.d_2.a.d(ex, "Failed")
        }
    }
}
