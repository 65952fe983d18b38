package com.vallera.branovan.android.client.whitelabel.lib.azure

import azure.AuthListener
import azure.AzureAppCreatedListener
import azure.MsalAuthCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder
import logging.Log2
import org.json.JSONObject
import java.io.File

/**
 * Azure AD sign-in for the main activity, used when the configuration's identity service is
 * MICROSOFT_AZURE (2): builds the MSAL client application from the "azureConfig" setting (client id
 * and scopes), tells whether accounts are signed in, and runs the sign-in (policy) flow.
 */
class AzureHelper(val activity: WhiteLabelMainActivity) {

    /** Set once MSAL has created the client application; null when Azure is not in use. */
    @Volatile
    var azureApp: IMultipleAccountPublicClientApplication? = null
        private set

    var config: AzureConfig? = null
        private set

    fun setup() {
        val application = activity.application as WhiteLabelApplication
        val settings = application.dataStore.configuration
        if (settings.identityService != 2) {
            return
        }
        val json = settings.configuration.getString("azureConfig", null)
        if (json.isNullOrBlank()) {
            Log2.logger.warn("Azure sign-in is set up without an azureConfig setting")
            return
        }
        try {
            val azureConfig = ObjectMapperHolder.mapper.readValue(json, AzureConfig::class.java)
            config = azureConfig
            // MSAL reads its settings from a file: client id, browser sign-in, several accounts.
            val msalConfig = JSONObject()
                .put("client_id", azureConfig.clientId)
                .put("authorization_user_agent", "DEFAULT")
                .put("redirect_uri", "msauth://" + activity.packageName + "/callback")
                .put("account_mode", "MULTIPLE")
            val file = File(activity.filesDir, "msal_config.json")
            file.writeText(msalConfig.toString())
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity.applicationContext, file, AzureAppCreatedListener(this)
            )
        } catch (e: Exception) {
            Log2.logger.error(e, "Could not set up Azure sign-in")
        }
    }

    fun setAzureApp(app: IMultipleAccountPublicClientApplication?) {
        azureApp = app
    }

    fun isConfigured(): Boolean = azureApp != null

    /**
     * Tells [callback] true when MSAL holds at least one account, false when it holds none. A
     * failure to read the accounts is only logged.
     */
    fun hasAccounts(callback: (Any?) -> Any?) {
        val app = azureApp ?: return
        app.getAccounts(object : IPublicClientApplication.LoadAccountsCallback {
            override fun onTaskCompleted(accounts: List<IAccount>) {
                callback(accounts.isNotEmpty())
            }

            override fun onError(exception: MsalException) {
                Log2.logger.warn(exception, "Could not load Azure accounts")
            }
        })
    }

    /** Runs the interactive sign-in with the configured scopes; the outcome goes to [listener]. */
    fun startPolicy(listener: AuthListener) {
        val app = azureApp
        if (app == null) {
            Log2.logger.warn("Azure sign-in requested before the client application exists")
            return
        }
        val scopes = config?.scopes ?: emptyList()
        app.acquireToken(activity, scopes.toTypedArray(), MsalAuthCallback(listener))
    }

    companion object {
        /** Tells [callback] whether an account was loaded. */
        @JvmStatic
        fun onAccountLoaded(callback: (Any?) -> Any?, account: IAccount?): Any? {
            return callback(account != null)
        }
    }
}
