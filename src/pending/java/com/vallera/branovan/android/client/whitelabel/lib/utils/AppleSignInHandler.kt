package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.net.Uri
import app.logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AppleSignInResponse
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType

class AppleSignInHandler(val activity: WhiteLabelMainActivity,
                             val storage: com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder) {

    fun handleResponse(uri: Uri) {
        val encodedString = uri.lastPathSegment
        val response = AppleSignInResponse.decode(encodedString)
        val savedState = (storage.preferences as AppPreferences).sharedPreferences
            .getString(AppPreferences.APPLE_LOGIN_STATE, null)
        // Rejected unless the response decodes, carries no error and its state equals the saved
        // one; a missing saved state also counts as a mismatch.
        if (response == null ||
            response.error != null ||
            savedState == null ||
            savedState != response.state) {
            application.preferences.resetExternalLogin()
            DisplayUtils.showResourceMessage(application, 2131886245)
        } else {
            val token = response.code
            val user = response.user
            application.eventBus.send(ChannelEvent.SIGN_IN, "appleLoginStarted")
            Log2.logger.debug("Logging in via facebook...")
            activity.showProgress("Logging in")
            // First and last name are left null; only the response code goes into the token.
            val accessToken = AccessToken.Builder()
                .setType(AccessTokenType.APPLE)
                .setAccessToken(token)
                .setFirstName(null)
                .setLastName(null)
                .build()
            application.sdk.loginConsumer(LoginCallbackListener(activity, LoginProvider.APPLE),
                accessToken)
        }
        // Runs on both paths, so the stored state is reset whether or not sign-in proceeds.
        storage.setAppleLoginState(null)
    }

    /**
     * Computed from the activity on every access.
     */
    val application: WhiteLabelApplication
        get() = activity.application as WhiteLabelApplication

}
