/*
 * Runs an OAuth authorization-code login with PKCE from the main activity, driven by an
 * OAuthConfig. fetchAndLaunch tries to read the issuer's discovery document on the given
 * dispatcher. If that fails it builds a configuration from the configured authorization endpoint,
 * then hands the result to launchAuthorization. launchAuthorization builds the request and opens
 * it in the browser, and the outcome returns through an activity-result registration keyed by
 * AUTH_REQUEST_KEY. Each launch disposes the previous AuthorizationService kept in session before
 * storing a new one, and readConfig supplies the config from the app's stored settings.
 */
package auth.flow

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Base64
import net.openid.appauth.AuthorizationService
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.oauth.OAuthHelper.OAuthConfig
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder
import androidx.activity.result.contract.ActivityResultContracts
import net.openid.appauth.AuthorizationServiceConfiguration
import androidx.browser.customtabs.CustomTabColorSchemeParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Log2
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.connectivity.ConnectionBuilder
import net.openid.appauth.CodeVerifierUtil
import results.ActivityUtils
import net.openid.appauth.Preconditions
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.TimeUnit

public class AuthorizationLauncher(val activity: WhiteLabelMainActivity, private val config: OAuthConfig) {
  /**
   * Holds the AuthorizationService of the latest attempt so the next launch can dispose it; stays
   * null until the first launch.
   */
  private var session: AuthorizationServiceHolder? = null
  /**
   * True only when the config differs from DEFAULT_CONFIG by equals and has a non-empty clientId;
   * computed once at construction.
   */
  public val configured: Boolean = config != DEFAULT_CONFIG && config.clientId.length > 0

  /**
   * Reports a failed launch to the user; fetchAndLaunch calls it when launchAuthorization throws.
   */
  public fun showMessage() {
    DisplayUtils.showToast(activity, activity.getString(R.string.no_auth_detected))
  }

  /**
   * Runs discovery, then the fallback, then the launch inside scope on dispatcher. Configuration
   * errors are only logged and replaced by the fallback, while launch errors are logged and end in
   * showMessage.
   */
  public fun fetchAndLaunch(scope: CoroutineScope, dispatcher: CoroutineDispatcher, connection: ConnectionBuilder) {
    scope.launch {
      withContext(dispatcher) {
        val issuer = config.issuer
        var serviceConfig: AuthorizationServiceConfiguration? = try {
          fetchConfiguration(issuer, connection)
        } catch (e: CancellationException) {
          // Cancellation is rethrown so cancelling scope stops the flow, instead of counting as a
          // fetch failure and launching with the fallback.
          throw e
        } catch (e: Exception) {
          Log2.logger.error(e, "Failed to fetch issuer configuration")
          createFallbackConfiguration()
        }

        // fetchConfiguration returns null for an empty issuer without any network call, so that
        // case also takes the fallback.
        if (serviceConfig == null) {
          serviceConfig = createFallbackConfiguration()
        }
        // When the fallback could not be built either, nothing is launched and no message is
        // shown.
        if (serviceConfig != null) {
          try {
            launchAuthorization(serviceConfig)
          } catch (e: Exception) {
            Log2.logger.error(e, "Failed to launch authorization")
            showMessage()
          }
        }
      }
    }
  }

  /**
   * Builds a configuration from config.authorizationEndpoint alone, with a bare scheme URI as
   * token endpoint and no registration or end-session endpoint; any exception yields null.
   */
  private fun createFallbackConfiguration(): AuthorizationServiceConfiguration? = try {
    AuthorizationServiceConfiguration(Uri.parse(config.authorizationEndpoint), Uri.parse("https://"), null, null)
  } catch (e: Exception) {
    Log2.logger.error(e, "Failed to create fallback configuration")
    null
  }

  /**
   * Builds a PKCE authorization request for serviceConfig and starts it; anything thrown here
   * propagates to fetchAndLaunch, which logs it and shows the toast.
   */
  private fun launchAuthorization(serviceConfig: AuthorizationServiceConfiguration) {
    // Dispose the service left over from a previous attempt
    val previous = session
    if (previous != null) {
      previous.authorizationService.dispose()
    }
    // A fresh service per attempt; it creates the custom tab builder and the launch intent below.
    val manager = AuthorizationService(activity)
    // Stored before building the request, so the next attempt can dispose this manager even if
    // building or launching throws.
    session = AuthorizationServiceHolder(manager)
    val clientId = config.clientId

    // The redirect is assembled from the cllc_host and cllc_path string resources with a fixed
    // oauth2redirect segment.
    val redirectUri = Uri.parse(activity.run {
      "https://" + getString(R.string.cllc_host) + "/" + getString(R.string.cllc_path) + "/oauth2redirect"
    })
    // Left empty, so the request carries no additional parameters.
    val extraParams = HashMap<String, String>()
    // An empty clientId throws here, aborting the launch before any browser opens.
    Preconditions.checkNotEmpty(clientId, "client ID cannot be null or empty")
    Preconditions.checkNotEmpty("code", "expected response type cannot be null or empty")

    // State and nonce are each 16 fresh random bytes, base64-encoded, so every launch sends new
    // values.
    val stateBytes = ByteArray(16)
    SecureRandom().nextBytes(stateBytes)
    val state: String? = Base64.encodeToString(stateBytes, 11)
    if (state != null) {
      Preconditions.checkNotEmpty(state, "state cannot be empty if defined")
    }

    val nonceBytes = ByteArray(16)
    SecureRandom().nextBytes(nonceBytes)
    val nonce: String? = Base64.encodeToString(nonceBytes, 11)
    if (nonce != null) {
      Preconditions.checkNotEmpty(nonce, "nonce cannot be empty if defined")
    }

    // PKCE code verifier and its challenge
    val verifierBytes = ByteArray(64)
    // 64 random bytes encode to at least 86 base64 characters, which lies inside the 43 to 128
    // range the checks below enforce.
    SecureRandom().nextBytes(verifierBytes)
    val codeVerifier: String? = Base64.encodeToString(verifierBytes, 11)
    val codeChallenge: String?
    val challengeMethod: String?
    if (codeVerifier != null) {
      Preconditions.checkArgument(43 <= codeVerifier.length, "codeVerifier length is shorter than allowed by the PKCE specification")
      Preconditions.checkArgument(codeVerifier.length <= 128, "codeVerifier length is longer than allowed by the PKCE specification")
      // A failure in AppAuth's own verifier validation throws and ends the launch.
      CodeVerifierUtil.checkCodeVerifier(codeVerifier)
      // The challenge is the base64 of the SHA-256 digest of the verifier's ISO-8859-1 bytes;
      // without SHA-256 the verifier itself is sent as the challenge.
      codeChallenge = try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update((codeVerifier as java.lang.String).getBytes("ISO_8859_1"))
        Base64.encodeToString(digest.digest(), 11)
      } catch (e: NoSuchAlgorithmException) {
        Log2.logger.warn(e, "SHA-256 is not supported on this device! Using plain challenge")
        codeVerifier
      } catch (e: UnsupportedEncodingException) {
        Log2.logger.error(e, "ISO-8859-1 encoding not supported on this device!")
        throw IllegalStateException("ISO-8859-1 encoding not supported", e)
      }
      // Probes SHA-256 again so the method matches how codeChallenge was produced: "S256" for the
      // digest, "plain" when the verifier was used directly.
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

    // Response type is "code"; scopes come from config, and state, nonce and the PKCE values are
    // attached to the request.
    val authRequest = AuthorizationRequest.Builder(serviceConfig, clientId, "code", redirectUri)
      .setScopes(config.scopes).setState(state).setNonce(nonce)
      .setCodeVerifier(codeVerifier, codeChallenge, challengeMethod)
      .setAdditionalParameters(extraParams).build()

    // Built here for prefetch. The service builds the URI again for the intent actually launched.
    val authUrls = arrayOf<Uri>(authRequest.toUri())

    // Waits at most one second for the custom tabs service; without a session the tab opens with no
    // prefetch, but the launch still proceeds.
    val tabsBuilder = manager.createCustomTabsIntentBuilder(*authUrls)
    // Toolbar colors come from the app's theme resolver, primary for the toolbar and accent for
    // the secondary toolbar; the casts require the application to be a WhiteLabelApplication.
    val context: Context = activity
    val primaryTheme: ThemeResources =
      (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
    val primaryColor = primaryTheme.getColor(ThemeAttr.primary)
    val accentTheme: ThemeResources =
      (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
    val accentColor: Int = accentTheme.getColor(ThemeAttr.accent)
    val authTabIntent = tabsBuilder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
      .setToolbarColor(primaryColor).setSecondaryToolbarColor(accentColor).build()).build()

    // A missing browser surfaces as ActivityNotFoundException, which fetchAndLaunch turns into the
    // toast.
    // The service picks the browser; a custom tab is used only when the browser supports it.
    // The request travels as JSON. Complete and cancel intents are null, so the outcome comes back
    // through the activity result registered below.
    val intent2 = manager.getAuthorizationRequestIntent(authRequest, authTabIntent)

    // Registered on the activity's registry without a lifecycle owner, under the fixed
    // AUTH_REQUEST_KEY; ActivityUtils receives this launcher and handles the returned result.
    activity.activityResultRegistry.run {
      register(AUTH_REQUEST_KEY, ActivityResultContracts.StartActivityForResult(), ActivityUtils(this@AuthorizationLauncher, 10)).launch(intent2)
    }
  }


  public companion object {
    /**
     * Built with the no-argument constructor; readConfig falls back to it and configured compares
     * against it.
     */
    private val DEFAULT_CONFIG = OAuthConfig()
    /**
     * Qualified with the class name so the registry key is distinct from other registrations.
     */
    private val AUTH_REQUEST_KEY: String = AuthorizationLauncher::class.java.name + ".auth_request"

    /**
     * The configuration's "oauthConfig" setting (JSON). Missing or unreadable gives the default
     * config, so the launcher is not [configured].
     */
    public fun readConfig(activity: WhiteLabelMainActivity): OAuthConfig = try {
      val json = (activity.application as WhiteLabelApplication).dataStore.configuration.configuration.getString("oauthConfig", null)
      // A missing or blank setting yields DEFAULT_CONFIG without parsing; otherwise the JSON is
      // mapped with the shared mapper.
      if (json.isNullOrBlank()) DEFAULT_CONFIG else ObjectMapperHolder.mapper.readValue(json, OAuthConfig::class.java)
    } catch (e: Exception) {
      Log2.logger.error(e, "Failed to read the OAuth configuration")
      DEFAULT_CONFIG
    }

    /**
     * Turns AppAuth's callback-based discovery fetch into a suspend call that returns the fetched
     * configuration or throws the reported exception; returns null only for an empty issuer.
     */
    public suspend fun fetchConfiguration(issuer: String, connection: ConnectionBuilder): AuthorizationServiceConfiguration? {
      Log2.logger.debug("Fetching configuration from %s", issuer)
      if (issuer.isEmpty()) return null
      return suspendCancellableCoroutine<AuthorizationServiceConfiguration?> { conti ->
        val issuerUri = Uri.parse(issuer)
        // When fetched is null, ex is taken to be non-null and resumes the coroutine as a failure.
        val callback = AuthorizationServiceConfiguration.RetrieveConfigurationCallback { fetched, ex ->
          conti.resumeWith(if (fetched != null) Result.success(fetched) else Result.failure(ex!!))
        }
        // Appends the discovery segments to the issuer path, so an issuer path "/realm" becomes
        // "/realm/.well-known/openid-configuration".
        val discoveryUri = issuerUri.buildUpon().appendPath(".well-known").appendPath("openid-configuration").build()
        Preconditions.checkNotNull(discoveryUri, "openIDConnectDiscoveryUri cannot be null")
        // connection controls how the HTTP request is opened, so callers can supply their own
        // ConnectionBuilder.
        AuthorizationServiceConfiguration.fetchFromUrl(discoveryUri, callback, connection)
      }
    }
  }
}
