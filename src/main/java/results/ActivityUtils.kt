package results

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import auth.flow.AuthorizationLauncher
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginCallbackListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import logging.Log2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

/**
 * Activity-result callback; mode picks the role. Mode 10 (owner an [AuthorizationLauncher]): the
 * result of the OAuth authorization. The code, with the request's PKCE verifier, nonce and redirect
 * URI, goes to the server as an OAUTH access token, which exchanges it and logs the consumer in.
 */
class ActivityUtils(private val owner: Any, private val mode: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            10 -> {
                val launcher = owner as AuthorizationLauncher
                val data = result.data
                // AppAuth answers a sign-in the user closed with RESULT_CANCELED.
                if (result.resultCode != Activity.RESULT_OK || data == null) {
                    Log2.logger.debug("OAuth authorization cancelled")
                    return
                }
                val response = AuthorizationResponse.fromIntent(data)
                val code = response?.authorizationCode
                if (response == null || code == null) {
                    val error = AuthorizationException.fromIntent(data)
                    Log2.logger.error(error, "OAuth authorization failed")
                    launcher.showMessage()
                    return
                }
                val request = response.request
                val accessToken = AccessToken.Builder()
                    .setType(AccessTokenType.OAUTH)
                    .setAuthorizationCode(code)
                    .setCodeVerifier(request.codeVerifier)
                    .setNonce(request.nonce)
                    .setRedirectUri(request.redirectUri.toString())
                    .build()
                (launcher.activity.application as WhiteLabelApplication).sdk.loginConsumer(
                    LoginCallbackListener(launcher.activity, LoginProvider.OAUTH), accessToken)
            }
        }
    }
}
