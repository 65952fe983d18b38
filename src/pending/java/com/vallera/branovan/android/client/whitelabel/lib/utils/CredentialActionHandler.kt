package com.vallera.branovan.android.client.whitelabel.lib.utils

import app.optin.ui.DeferredAction
import com.vallera.branovan.android.client.whitelabel.lib.R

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
        // Step 0 builds providers from the app name and passes a deferred action as the follow-up.
        // Any other step sends one fixed request with no follow-up.
        if (step == 0) {
            val appName = credentialManager.activity.getString(R.string.app_name)
            val request = AppUtils.createSignInProviders(appName, true)
            credentialManager.retrieveCredentials(request, DeferredAction(1, credentialManager, appName))
        } else {
            val request = listOf(B1.A_2())
            credentialManager.retrieveCredentials(request, null)
        }
    }
}
