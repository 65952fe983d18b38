package com.vallera.branovan.android.client.whitelabel.lib.utils

import com.vallera.branovan.android.client.whitelabel.lib.R

/**
 * Prepares a credential request and stores the prepared response in the [CredentialController].
 */
internal class PrepareCredentialsCoroutine(private val credentialController: CredentialController) {

    /**
     * Retries with the fallback providers if the first attempt finds no credentials.
     */
    suspend operator fun invoke() {
        val context = credentialController.activity
        val client = credentialController.credentialClient
        // The first attempt builds providers with true. A C1.i_2 causes exactly one retry, with
        // providers built with false.
        try {
            val appName = context.getString(R.string.app_name)
            val providers = AppUtils.createSignInProviders(appName, true)
            credentialController.preparedCredential = client.g(
                B1.x_2(providers))
        } catch (ce: C1.i_2) {
            // If the retry fails, or the first attempt throws anything other than C1.i_2, the
            // error is only logged and preparedCredential keeps its previous value.
            try {
                val appName = context.getString(R.string.app_name)
                val newProviders = AppUtils.createSignInProviders(appName, false)
                credentialController.preparedCredential = client.g(
                    B1.x_2(newProviders))
            } catch (e: Exception) {
                xd.d_2.a.d(e, "Not able to prepare credentials after no credentials found")
            }
        } catch (e: Exception) {
            xd.d_2.a.d(e, "Not able to prepare credentials")
        }
    }
}
