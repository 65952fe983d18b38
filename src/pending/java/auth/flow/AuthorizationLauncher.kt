package auth.flow

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Base64
import app.tasks.TaskHolder
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.oauth.OAuthHelper.OAuthConfig
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources
import contracts.ResultContract
import app.push.DialogForwardAction
import intents.TabIntentFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.AppLogger
import logs.Log2
import net.openid.appauth.AuthorizationManagementActivity
import network.Connection
import oidc.AuthRequest
import oidc.DiscoveryTask
import oidc.Pkce
import oidc.ServiceConfiguration
import params.ParamMaps
import results.ActivityUtils
import state.PathState
import tabs.TabSession
import text.ScopeUtils
import theme.TabColors
import validation.Checks
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Runs an OpenID authorization-code flow with PKCE in a browser or custom tab. Failures show a
 * toast instead of propagating.
 */
public class AuthorizationLauncher(private val activity: WhiteLabelMainActivity, private val config: OAuthConfig) {
  private var session: AuthorizationServiceHolder? = null
  /**
   * False for the default config or an empty client ID. It is evaluated once, at construction.
   */
  public val configured: Boolean = config != DEFAULT_CONFIG && config.clientId.length > 0

  public fun showMessage() {
    DisplayUtils.showToast(activity, activity.getString(R.string.no_auth_detected))
  }

  public fun fetchAndLaunch(scope: CoroutineScope, dispatcher: CoroutineDispatcher, connection: Connection) {
    scope.launch {
      withContext(dispatcher) {
        val issuer = config.issuer
        // A thrown fetch and a null result (empty issuer) both fall back to a configuration built
        // only from the configured authorization endpoint.
        var serviceConfig: ServiceConfiguration? = try {
          fetchConfiguration(issuer, connection)
        } catch (e: Exception) {
          Log2.error(e, "Failed to fetch issuer configuration")
          createFallbackConfiguration()
        }

        if (serviceConfig == null) {
          serviceConfig = createFallbackConfiguration()
        }
        // Null only when the fallback itself failed; then nothing launches and no message is
        // shown.
        if (serviceConfig != null) {
          try {
            launchAuthorization(serviceConfig)
          } catch (e: Exception) {
            Log2.error(e, "Failed to launch authorization")
            showMessage()
          }
        }
      }
    }
  }

  private fun createFallbackConfiguration(): ServiceConfiguration? = try {
    ServiceConfiguration(Uri.parse(config.authorizationEndpoint), Uri.parse("https://"), null, null)
  } catch (e: Exception) {
    Log2.error(e, "Failed to create fallback configuration")
    null
  }

  private fun launchAuthorization(serviceConfig: ServiceConfiguration) {
    // Dispose the service left over from a previous attempt
    val previous = session
    // Only a service not yet disposed is unbound, so a repeated launch never unbinds the same
    // binding twice.
    if (previous != null) {
      val oldService = previous.authorizationService
      if (!oldService.disposed) {
        val oldBinding = oldService.browserBinding
        synchronized(oldBinding) {
          if (oldBinding.connection != null) {
            // The context is held weakly. If it is gone nothing is unbound, but the cached client
            // is still cleared.
            val context = oldBinding.contextRef.get()
            context?.unbindService(oldBinding.connection)
            oldBinding.client.set(null)
            AppLogger.debug("CustomTabsService is disconnected")
          }
        }
        oldService.disposed = true
      }
    }
    val manager = TaskHolder(activity)
    val clientId = config.clientId

    val redirectUri = Uri.parse(activity.run {
      "https://" + getString(R.string.cllc_host) + "/" + getString(R.string.cllc_path) + "/oauth2redirect"
    })
    val extraParams = HashMap<String, String>()
    Checks.checkNotEmpty(clientId, "client ID cannot be null or empty")
    Checks.checkNotEmpty("code", "expected response type cannot be null or empty")

    // state and nonce are each 16 bytes from SecureRandom, so every attempt gets fresh values.
    val stateBytes = ByteArray(16)
    SecureRandom().nextBytes(stateBytes)
    val state: String? = Base64.encodeToString(stateBytes, 11)
    if (state != null) {
      Checks.checkNotEmpty(state, "state cannot be empty if defined")
    }

    val nonceBytes = ByteArray(16)
    SecureRandom().nextBytes(nonceBytes)
    val nonce: String? = Base64.encodeToString(nonceBytes, 11)
    if (nonce != null) {
      Checks.checkNotEmpty(nonce, "nonce cannot be empty if defined")
    }

    // PKCE code verifier and its challenge
    val verifierBytes = ByteArray(64)
    // 64 bytes encode to roughly 86 to 88 characters, inside the 43 to 128 range checked below.
    SecureRandom().nextBytes(verifierBytes)
    val codeVerifier: String? = Base64.encodeToString(verifierBytes, 11)
    val codeChallenge: String?
    val challengeMethod: String?
    if (codeVerifier != null) {
      Checks.checkArgument(43 <= codeVerifier.length, "codeVerifier length is shorter than allowed by the PKCE specification")
      Checks.checkArgument(codeVerifier.length <= 128, "codeVerifier length is longer than allowed by the PKCE specification")
      Checks.checkArgument(Pkce.VERIFIER_PATTERN.matcher(codeVerifier).matches(), "codeVerifier string contains illegal characters")
      codeChallenge = try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update((codeVerifier as java.lang.String).getBytes("ISO_8859_1"))
        Base64.encodeToString(digest.digest(), 11)
      } catch (e: NoSuchAlgorithmException) {
        // Without SHA-256 the verifier itself becomes the challenge, and the method below turns to
        // "plain" to match.
        AppLogger.getInstance().log(5, null, "SHA-256 is not supported on this device! Using plain challenge", e)
        codeVerifier
      } catch (e: UnsupportedEncodingException) {
        AppLogger.getInstance().log(6, null, "ISO-8859-1 encoding not supported on this device!", e)
        // There is no fallback for a missing encoding, so the whole launch fails.
        throw IllegalStateException("ISO-8859-1 encoding not supported", e)
      }
      // SHA-256 is probed again only to name the method; the result must agree with how
      // codeChallenge was computed.
      challengeMethod = try {
        MessageDigest.getInstance("SHA-256")
        "S256"
      } catch (e: NoSuchAlgorithmException) {
        "plain"
      }
    } else {
      codeChallenge = null
      challengeMethod = null
    }

    val authRequest = AuthRequest(
      serviceConfig, clientId, "code", redirectUri, null, null, null, null,
      ScopeUtils.join(config.scopes), state, nonce, codeVerifier, codeChallenge, challengeMethod,
      null, null, null, ParamMaps.copyOf(extraParams),
    )

    // Built here for prefetch. buildUri is called again for the intent actually launched.
    val authUrls = arrayOf<Uri>(authRequest.buildUri())
    if (manager.disposed) throw IllegalStateException("Service has been disposed and rendered inoperable")

    // Wait briefly for the custom tabs service to connect
    val binding = manager.browserBinding
    val latch = binding.clientLatch
    try {
      // Waits at most one second. On timeout the client may still be null and the flow goes on
      // without a session.
      latch.await(1L, TimeUnit.SECONDS)
    } catch (e: InterruptedException) {
      AppLogger.getInstance().log(4, null, "Interrupted while waiting for browser connection")
      // Counting down on interrupt releases anything else waiting on this latch.
      latch.countDown()
    }

    val client = binding.client.get()
    // Without a client or session the tab opens with no prefetch, but the launch still proceeds.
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

    // A missing browser surfaces as ActivityNotFoundException, which fetchAndLaunch turns into the
    // toast.
    val browser = manager.browser ?: throw ActivityNotFoundException()
    val authUri = authRequest.buildUri()
    val customTab = browser.useCustomTab
    // The custom tab intent is used only when the browser supports it. Otherwise a plain VIEW
    // intent is pinned to the same browser package.
    val usedIntent = if (customTab) authTabIntent.intent else Intent("android.intent.action.VIEW")
    usedIntent.`package` = browser.packageName
    usedIntent.data = authUri
    AppLogger.debug("Using %s as browser for auth, custom tab = %s", usedIntent.`package`, customTab.toString())

    // The request travels as JSON. Complete and cancel intents are null, so the outcome comes back
    // through the activity result registered below.
    val intent2 = Intent(manager.context, AuthorizationManagementActivity::class.java).apply {
      putExtra("authIntent", usedIntent)
      putExtra("authRequest", authRequest.toJsonString())
      putExtra("authRequestType", "authorization")
      putExtra("completeIntent", null as Parcelable?)
      putExtra("cancelIntent", null as Parcelable?)
    }
    // Stored before launching, so the next attempt can dispose this manager even if the launch
    // throws.
    session = AuthorizationServiceHolder(manager)

    activity.activityResultRegistry.run {
      register(AUTH_REQUEST_KEY, ResultContract(4), ActivityUtils(this@AuthorizationLauncher, 10)).launch(intent2)
    }
  }


  public companion object {
    private val DEFAULT_CONFIG = OAuthConfig()
    /**
     * Derived from the class name, so every registration uses the same key.
     */
    private val AUTH_REQUEST_KEY: String = AuthorizationLauncher::class.java.name + ".auth_request"

    public suspend fun fetchConfiguration(issuer: String, connection: Connection): ServiceConfiguration? {
      Log2.debug("Fetching configuration from %s", issuer)
      // An empty issuer makes no request, and the caller falls back.
      if (issuer.isEmpty()) return null
      // Suspends until the discovery callback resumes this continuation.
      return suspendCancellableCoroutine<ServiceConfiguration?> { conti ->
        val issuerUri = Uri.parse(issuer)
        val callback = DialogForwardAction(issuerUri, conti)
        // An issuer path "/realm" becomes "/realm/.well-known/openid-configuration".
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
