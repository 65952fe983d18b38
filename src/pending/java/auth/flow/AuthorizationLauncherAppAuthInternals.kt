/*
 * Starts the authorization-code flow in a browser and fetches a provider's configuration.
 * launchAuthorization disposes the browser binding of the previous session and builds an
 * AuthRequest from the config. It then waits up to a second for a browser client so the auth URL
 * can be prefetched in a custom-tab session. Finally it wraps the chosen browser intent in an
 * AuthorizationManagementActivity intent launched through the activity result registry.
 * fetchConfiguration suspends while a DiscoveryTask loads the issuer's OpenID discovery document.
 */
package auth.flow

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import app.tasks.TaskHolder
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.oauth.OAuthHelper.OAuthConfig
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources
import contracts.ResultContract
import app.push.DialogForwardAction
import intents.TabIntentFactory
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLogger
import logs.Log2
import net.openid.appauth.AuthorizationManagementActivity
import network.Connection
import oidc.AuthRequest
import oidc.DiscoveryTask
import oidc.ServiceConfiguration
import params.ParamMaps
import results.ActivityUtils
import state.PathState
import tabs.TabSession
import text.ScopeUtils
import theme.TabColors
import validation.Checks
import java.util.Collections
import java.util.concurrent.TimeUnit

// Left out of the build: the AppAuth internals that AuthorizationLauncher had inlined (service disposal, request, custom-tab session and intents, discovery task); the build calls AppAuth itself.
public class AuthorizationLauncher(private val activity: WhiteLabelMainActivity, private val config: OAuthConfig) {

  private fun launchAuthorization(serviceConfig: ServiceConfiguration) {
    // Dispose the service left over from a previous attempt
    val previous = session
    if (previous != null) {
      val oldService = previous.authorizationService
      // Only a live previous service is torn down, and it is marked disposed afterwards so a
      // repeated teardown is skipped.
      if (!oldService.disposed) {
        val oldBinding = oldService.browserBinding
        synchronized(oldBinding) {
          if (oldBinding.connection != null) {
            // If the context reference yields null, unbinding is skipped but the client is still
            // cleared.
            val context = oldBinding.contextRef.get()
            context?.unbindService(oldBinding.connection)
            oldBinding.client.set(null)
            AppLogger.debug("CustomTabsService is disconnected")
          }
        }
        oldService.disposed = true
      }
    }
    // The new service is stored in session only once the intent is ready, so a throw before that
    // leaves session pointing at the previous, already disposed service.
    val manager = TaskHolder(activity)

    val authRequest = AuthRequest(
      serviceConfig, clientId, "code", redirectUri, null, null, null, null,
      ScopeUtils.join(config.scopes), state, nonce, codeVerifier, codeChallenge, challengeMethod,
      null, null, null, ParamMaps.copyOf(extraParams),
    )

    val authUrls = arrayOf<Uri>(authRequest.buildUri())
    if (manager.disposed) throw IllegalStateException("Service has been disposed and rendered inoperable")

    // Wait briefly for the custom tabs service to connect
    val binding = manager.browserBinding
    val latch = binding.clientLatch
    try {
      // The await result is ignored, so after a timeout the client may still be null below. On
      // interrupt the latch is counted down, which releases other waiters.
      latch.await(1L, TimeUnit.SECONDS)
    } catch (e: InterruptedException) {
      AppLogger.getInstance().log(4, null, "Interrupted while waiting for browser connection")
      latch.countDown()
    }

    val client = binding.client.get()
    // Without a client, or when session creation fails, nothing is prefetched and the tab intent
    // is built over a PathState holding null.
    val customTabsSession: TabSession? = if (client != null) {
      val created = client.createSession()
      if (created != null) {
        created.prefetch(authUrls[0], Collections.emptyList())
        created
      } else {
        AppLogger.getInstance().log(5, null, "Failed to create custom tabs session through custom tabs client")
        null
      }
    } else {
      null
    }

    val tabState = PathState(customTabsSession)
    val context: Context = activity
    // Primary and accent colours come from the application's theme holder; the accent may be null.
    val primaryTheme: ThemeResources =
      (context.applicationContext as WhiteLabelApplication).appContainer.appearance.themeHolder
    val primaryColor = primaryTheme.getColor(ThemeAttr.primary)
    val accentTheme: ThemeResources =
      (context.applicationContext as WhiteLabelApplication).appContainer.appearance.themeHolder
    val accentColor: Int? = accentTheme.getColor(ThemeAttr.accent)
    val authTabIntent = TabIntentFactory.create(context, TabColors(primaryColor, accentColor, null), tabState)
    if (manager.disposed) {
      throw IllegalStateException("Service has been disposed and rendered inoperable")
    }

    // With no browser found, ActivityNotFoundException is thrown before session changes.
    val browser = manager.browser ?: throw ActivityNotFoundException()
    val authUri = authRequest.buildUri()
    val customTab = browser.useCustomTab
    // Either intent is pinned to the chosen browser's package and carries the auth URI.
    val usedIntent = if (customTab) authTabIntent.intent else Intent("android.intent.action.VIEW")
    usedIntent.`package` = browser.packageName
    usedIntent.data = authUri
    AppLogger.debug("Using %s as browser for auth, custom tab = %s", usedIntent.`package`, customTab.toString())

    // The browser intent and the request JSON travel as extras; the outcome reaches the callback
    // registered below.
    val intent2 = Intent(manager.context, AuthorizationManagementActivity::class.java).apply {
      putExtra("authIntent", usedIntent)
      putExtra("authRequest", authRequest.toJsonString())
      putExtra("authRequestType", "authorization")
      putExtra("completeIntent", null as Parcelable?)
      putExtra("cancelIntent", null as Parcelable?)
    }
    session = AuthorizationServiceHolder(manager)

    activity.activityResultRegistry.run {
      register(AUTH_REQUEST_KEY, ResultContract(4), ActivityUtils(this@AuthorizationLauncher, 10)).launch(intent2)
    }
  }

  public companion object {
    public suspend fun fetchConfiguration(issuer: String, connection: Connection): ServiceConfiguration? {
      Log2.debug("Fetching configuration from %s", issuer)
      // An empty issuer returns null without starting discovery.
      if (issuer.isEmpty()) return null
      return suspendCancellableCoroutine<ServiceConfiguration?> { conti ->
        val issuerUri = Uri.parse(issuer)
        // The callback gets the continuation, and the call stays suspended until that continuation
        // is resumed.
        val callback = DialogForwardAction(issuerUri, conti)
        // The discovery path is appended to the issuer's: an issuer path /realm becomes
        // /realm/.well-known/openid-configuration.
        val discoveryUri = issuerUri.buildUpon().appendPath(".well-known").appendPath("openid-configuration").build()
        Checks.checkNotNull(discoveryUri, "openIDConnectDiscoveryUri cannot be null")
        val task = DiscoveryTask()
        task.uri = discoveryUri
        task.connection = connection
        task.callback = callback
        task.extra = null
        task.execute()
      }
    }
  }
}
