package com.vallera.branovan.android.client.whitelabel.lib.utils

import androidx.credentials.GetPasswordOption
import app.optin.ui.DeferredAction

/**
 * Handler that executes the main or fallback credential request logic.
 *
 * @param credentialManager The active CredentialController instance.
 */
internal class CredentialActionHandler(private val credentialManager: CredentialController,
                                       private val step: Int) : () -> Unit {

    /**
     * Executes the predefined credential request step (either main or fallback).
     */
    override fun invoke() {
        // Step 0 builds providers from the server (web) client id and passes a deferred action as
        // the follow-up. Any other step sends one fixed request with no follow-up.
        if (step == 0) {
            val serverClientId = credentialManager.activity.getString(2131886650)
            val request = AppUtils.getProviderSignIns(serverClientId, true)
            credentialManager.retrieveCredentials(request, DeferredAction(1, credentialManager, serverClientId))
        } else {
            val request = listOf(GetPasswordOption())
            credentialManager.retrieveCredentials(request, null)
        }
    }
}
