/*
 * Routes a click on a welcome-screen button to one of several paths, chosen by the constructor's
 * integer `action`. Value 0 opens registration, 1 opens Apple sign-in in a custom tab, 2 starts
 * Google sign-in and 3 switches to `LoginFragment`. Any other value runs an OAuth flow. The Google
 * holder and the OAuth launcher are created on the first click that needs them and reused on later
 * clicks of the same listener, while the Apple handler and the credential controller are rebuilt
 * on every click. Branches 1, 2 and the default do nothing when `hostActivity` is null.
 */
package app.hero

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.actions.ActionDispatcher
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import logging.Log2
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import auth.flow.AuthorizationLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppleSignInHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialController
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Handles on-click as required by certain views.
 *
 */
internal class ActionClickListener3(private val host: WelcomeFragment, private val action: Int) : View.OnClickListener {
    /**
     * Google sign-in state of this button, made on the first Google click.
     */
    private var signInHolder: GoogleSignInHolder? = null

    /**
     * OAuth launcher of this button, made on the first OAuth click from the configuration.
     */
    private var authorizationLauncher: AuthorizationLauncher? = null

    override fun onClick(v: View) {
        val currentFragment = host

        when (action) {
            0 -> {
                Log2.logger.debug("Switching to sign up")
                currentFragment.navigator.showRegistration()
            }
            1 -> {
                val whiteLabelMainActivity = currentFragment.hostActivity as WhiteLabelMainActivity?
                if (whiteLabelMainActivity != null) {
                    // A new handler is built on every Apple click, wrapping the application's
                    // preferences in a `MultiTypeHolder`. The nonce below is written to its
                    // storage.
                    val appleSignInHandler = AppleSignInHandler(whiteLabelMainActivity, MultiTypeHolder((whiteLabelMainActivity.application as WhiteLabelApplication).preferences))
                    val context: Context = appleSignInHandler.activity
                    val application = context.applicationContext as WhiteLabelApplication
                    val themeHolder: ThemeResources = application.dataStore.configuration.resolver
                    val primaryColor = themeHolder.getColor(ThemeAttr.primary)

                    val applicationContext = context.applicationContext as WhiteLabelApplication
                    val themeHolder2: ThemeResources = applicationContext.dataStore.configuration.resolver
                    val accentColor = themeHolder2.getColor(ThemeAttr.accent)

                    // The tab toolbar takes the configured primary color, and the secondary
                    // toolbar takes the accent color, both read from the configuration resolver.
                    val intent: CustomTabsIntent = CustomTabsIntent.Builder().setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder().setToolbarColor(primaryColor)
                            .setSecondaryToolbarColor(accentColor).build()
                    ).build()
                    // With NO_HISTORY, the custom tab activity is not kept on the back stack once
                    // the user leaves it.
                    intent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    try {
                        // The nonce is written to storage before the URL is built, so the saved
                        // preference and the authorization URL carry the same random value.
                        val rawNonce = UUID.randomUUID().toString()
                        appleSignInHandler.storage.setPreferenceValue(rawNonce)

                        val clientId = appleSignInHandler.application.getString(com.vallera.branovan.android.client.whitelabel.lib.R.string.apple_sign_in_service_id)
                        val redirectUrl = Uri.parse(
                            "https://" +
                                appleSignInHandler.application.getString(com.vallera.branovan.android.client.whitelabel.lib.R.string.server_api_host) + "/" +
                                appleSignInHandler.application.getString(com.vallera.branovan.android.client.whitelabel.lib.R.string.server_v2_api_key) + "/" +
                                appleSignInHandler.application.packageName
                        )
                        val authorizationUrl = AppUtils.buildAppleSignInUri(clientId, redirectUrl, rawNonce)
                        intent.intent.data = authorizationUrl
                        ContextCompat.startActivity(context, intent.intent, intent.startAnimationBundle)

                        // The in-progress marker is set only after `startActivity` returns. Any
                        // exception from nonce storage onward lands in the catch block, which
                        // clears the marker and shows `error_occurred`.
                        appleSignInHandler.application.preferences.setInProgressExternalLogin(LoginProvider.APPLE)
                    } catch (e: Exception) {
                        Log2.logger.error(e, "Failed to launch custom tab")
                        appleSignInHandler.application.preferences.clearInProgressExternalLogin()
                        DisplayUtils.showResourceMessage(appleSignInHandler.application, R.string.error_occurred)
                    }
                }
            }
            2 -> {
                val whiteLabelMainActivity = currentFragment.hostActivity as WhiteLabelMainActivity?
                if (whiteLabelMainActivity != null) {
                    // On API 34 (UPSIDE_DOWN_CAKE) or later, a Sign in with Google option goes to
                    // `CredentialController`. Older versions use the `GoogleSignIn` client below.
                    // Both read string resource 2131886650 as the client id.
                    if (AppVersionUtils.sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        val credentialController = CredentialController(whiteLabelMainActivity)
                        val webClientId = credentialController.activity.getString(2131886650)
                        credentialController.retrieveCredentials(listOf(GetSignInWithGoogleOption.Builder(webClientId).build()), null)
                    } else {
                        // If `activityRef.get()` returns null, the click does nothing, not even
                        // marking a login in progress.
                        val activityHolder = signInHolder ?: GoogleSignInHolder(whiteLabelMainActivity).also { signInHolder = it }
                        val screenHost = activityHolder.activityRef.get()
                        if (screenHost != null) {
                            val activity = screenHost as WhiteLabelMainActivity
                            (activity.application as WhiteLabelApplication).preferences
                                .setInProgressExternalLogin(LoginProvider.GOOGLE)
                            val clientId = AppUtils.getThemeString(activity, 2131886650)
                            Log2.logger.debug("client id = %s", clientId)

                            // On top of DEFAULT_SIGN_IN, this asks for an ID token, a server auth
                            // code (both for the same client id) and the email.
                            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(clientId)
                                .requestServerAuthCode(clientId)
                                .requestEmail()
                                .build()
                            val googleSignInClient = GoogleSignIn.getClient(activity, signInOptions)
                            val intent = googleSignInClient.signInIntent

                            // This uses the registry overload that is not tied to a lifecycle, so
                            // registration must be undone by hand. Unregistering the previous
                            // launcher first stops repeated clicks from piling up entries under
                            // new random keys. `ActionDispatcher(6, ...)` receives the result.
                            activityHolder.signInLauncher?.unregister()
                            val key = UUID.randomUUID().toString()
                            val launcher = activity.activityResultRegistry.register(
                                key,
                                ActivityResultContracts.StartActivityForResult(),
                                ActionDispatcher(6, activityHolder, screenHost) as androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
                            )
                            activityHolder.signInLauncher = launcher
                            launcher.launch(intent)
                        }
                    }
                }
            }
            3 -> (currentFragment.hostActivity as WhiteLabelMainActivity).navigator.switchFragment(LoginFragment(), true, true, true)
            else -> {
                val whiteLabelMainActivity = currentFragment.hostActivity as WhiteLabelMainActivity?
                whiteLabelMainActivity?.let {
                    // The configuration is read once, when the launcher is first built. Later
                    // clicks reuse that launcher.
                    val authLauncher = authorizationLauncher ?: AuthorizationLauncher(whiteLabelMainActivity, AuthorizationLauncher.readConfig(whiteLabelMainActivity)).also { authorizationLauncher = it }

                    val coroutineScope = authLauncher.activity.lifecycleScope
                    val coroutineDispatcher = Dispatchers.IO
                    val authDefaults = DefaultConnectionBuilder.INSTANCE

                    // An unconfigured launcher only logs a warning. Otherwise the flow runs in the
                    // activity's `lifecycleScope`, with the IO dispatcher and the default
                    // connection builder.
                    if (authLauncher.configured.not()) {
                        Log2.logger.warn("OAuth not configured")
                    } else {
                        Log2.logger.debug("Starting OAuth flow")
                        authLauncher.fetchAndLaunch(coroutineScope, coroutineDispatcher, authDefaults)
                    }
                }
            }
        }
    }
}
