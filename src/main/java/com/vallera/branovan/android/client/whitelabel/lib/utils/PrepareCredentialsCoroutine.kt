package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.NoCredentialException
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
        // The first attempt builds providers with true. A NoCredentialException causes exactly one
        // retry, with providers built with false.
        try {
            val appName = context.getString(R.string.app_name)
            val providers = AppUtils.getProviderSignIns(appName, true)
            credentialController.preparedCredential = client.prepareGetCredential(
                GetCredentialRequest(providers))
        } catch (ce: NoCredentialException) {
            // If the retry fails, or the first attempt throws anything other than
            // NoCredentialException, the error is only logged and preparedCredential keeps its
            // previous value.
            try {
                val appName = context.getString(R.string.app_name)
                val newProviders = AppUtils.getProviderSignIns(appName, false)
                credentialController.preparedCredential = client.prepareGetCredential(
                    GetCredentialRequest(newProviders))
            } catch (e: Exception) {
                Timber.e(e, "Not able to prepare credentials after no credentials found")
            }
        } catch (e: Exception) {
            Timber.e(e, "Not able to prepare credentials")
        }
    }
}
