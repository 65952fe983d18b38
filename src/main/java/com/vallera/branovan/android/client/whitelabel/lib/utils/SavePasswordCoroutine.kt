/*
 * Suspends while the platform credential manager asks to save the given username and password,
 * using the controller's activity as the UI context. It then logs the response or a
 * CreateCredentialException.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.exceptions.CreateCredentialException

suspend fun CredentialController.savePassword(request: CreatePasswordRequest) {
    try {
        val result: CreateCredentialResponse = (this.credentialClient as CredentialManager).createCredential(this.activity, request)
        Timber.d("Saved password result: $result")
    } catch (e: CreateCredentialException) {
        // Only CreateCredentialException is caught; other exceptions reach the caller's scope.
        Timber.e(e, "Failed to save password")
    }
}
