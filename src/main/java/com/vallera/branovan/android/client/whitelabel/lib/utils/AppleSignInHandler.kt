/*
 * Completes the web sign-in with Apple once its redirect reaches the app. isResponse recognises
 * the redirect URI. handleResponse decodes the response carried in the URI's last path segment and
 * checks it against the state saved in preferences. If the check passes, it hands the
 * authorization code to the SDK login; otherwise it resets the external login and shows an error
 * message. The login result then arrives at a LoginCallbackListener built for the APPLE provider.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.net.Uri
import logging.Log2
import app.hero.BaseFragment
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AppleSignInResponse
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType

class AppleSignInHandler(val activity: WhiteLabelMainActivity,
                             val storage: com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder) {

    fun handleResponse(uri: Uri) {
        val encodedString = uri.lastPathSegment
        val response = AppleSignInResponse.fromBase64String(encodedString)
        // This is the state saved under APPLE_STATE when the sign-in started. A missing saved
        // state, or one that differs from the response's state, is rejected the same way as an
        // error response.
        val savedState = (storage.target as AppPreferences).sharedPreferences
            .getString(AppPreferences.APPLE_STATE, null)
        if (response == null ||
            response.error != null ||
            savedState == null ||
            savedState != response.state) {
            application.preferences!!.resetExternalLogin()
            DisplayUtils.showResourceMessage(application, 2131886245)
        } else {
            val token = response.code
            val user = response.user
            application.eventBus!!.logItemEvent(ChannelEvent.SIGN_IN, "appleLoginStarted")
            Log2.logger.debug("Logging in via apple...")
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment)?.showProgressFor("Logging in")
            // Only the authorization code goes into the token, and both name fields are set to
            // null.
            val accessToken = AccessToken.Builder()
                .setType(AccessTokenType.APPLE)
                .setAccessToken(token)
                .setFirstName(null)
                .setLastName(null)
                .build()
            application.sdk!!.loginConsumer(LoginCallbackListener(activity, LoginProvider.APPLE),
                accessToken)
        }
        // This sits outside both branches, so it runs whether the response was accepted or
        // rejected.
        storage.setPreferenceValue(null)
    }

    /**
     * True for the web sign-in's redirect back: the redirect URL that the sign-in was started with
     * (https://{server_api_host}/{server_v2_api_key}/{packageName}), the response as one more path
     * segment.
     */
    fun isResponse(uri: Uri?): Boolean = uri != null && uri.host == application.getString(R.string.server_api_host) &&
        uri.pathSegments.size == 3 && uri.pathSegments[0] == application.getString(R.string.server_v2_api_key) &&
        uri.pathSegments[1] == application.packageName

    /**
     * Read from the activity on each access and cast to WhiteLabelApplication.
     */
    val application: WhiteLabelApplication
        get() = activity.application as WhiteLabelApplication

}
