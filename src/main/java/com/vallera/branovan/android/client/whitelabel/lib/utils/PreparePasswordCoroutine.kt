/*
 * Asks the credential manager to prepare a password-only get request and stores the response in
 * the controller's preparedCredential. Any exception is logged and leaves the field unchanged.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption

suspend fun CredentialController.preparePasswordCredential() {
    try {
        this.preparedCredential = (this.credentialClient as CredentialManager).prepareGetCredential(
            GetCredentialRequest(
                listOf(
                    GetPasswordOption(),
                ),
            ),
        )
    } catch (e: Exception) {
        Timber.e(e, "Exception when preparing password credentials")
    }
}
