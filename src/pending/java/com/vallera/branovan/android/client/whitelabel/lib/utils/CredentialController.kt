package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.lib.resource.core.AccessTokenResource
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import com.vallera.branovan.android.sdk.model.Consumer
import kotlinx.coroutines.launch

/**
 * Launches run in the activity's lifecycleScope, so they are cancelled when the activity is
 * destroyed.
 */
class CredentialController(val activity: WhiteLabelMainActivity) {

    val credentialClient: B1.l = B1.n_2(activity, 0)
    val scope = activity.lifecycleScope
    var preparedCredential: B1.F_2? = null

    @Throws(I5.o_2::class)
    fun onCredentialResult(credential: B0.b_2) {
        when (credential) {
            is B1.C_2 -> {
                (activity.application as WhiteLabelApplication).preferences.setLoginUsername(credential.c)
                activity.showProgress("logging in")
                val consumer = Consumer.Builder().apply {
                    setUserName(credential.c)
                    // The same value is sent both as user name and as email.
                    setEmail(credential.c)
                    setPassword(credential.d)
                }
                (activity.application as WhiteLabelApplication).sdk.loginConsumer(
                    LoginCallbackListener(activity, LoginProvider.NONE),
                    consumer.build(),
                )
            }

            is B1.w_2 -> {
                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" == credential.a) {
                    val credentialData = credential.b as Bundle
                    val googleIdToken: String = try {
                        val id = credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")
                        val idToken =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")
                        val displayName =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME")
                        val familyName =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME")
                        val givenName =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME")
                        val profilePictureUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            J0.a_2.r(credentialData) as Uri?
                        } else {
                            credentialData.getParcelable<Uri>(
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                            )
                        }
                        val phoneNumber =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
                        // A null id or token throws here and is wrapped as I5.o_2 below.
                        val checkedId: String = id!!
                        val checkedIdToken: String = idToken!!

                        Bundle().apply {
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", checkedId)
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", checkedIdToken)
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME", displayName)
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME", familyName)
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME", givenName)
                            putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER", phoneNumber)
                            putParcelable(
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                                profilePictureUri,
                            )
                        }
                        // Empty values are rejected as well; only the token is used for the login.
                        if (checkedId.isEmpty()) {
                            throw IllegalArgumentException("id should not be empty")
                        }
                        if (checkedIdToken.isEmpty()) {
                            throw IllegalArgumentException("idToken should not be empty")
                        }
                        checkedIdToken
                    } catch (e: Exception) {
                        // Every failure while reading the bundle, including the null and empty
                        // checks, reaches the caller as I5.o_2.
                        throw I5.o_2(e)
                    }
                    val accessToken: AccessTokenResource = AccessToken.Builder()
                        .setAccessToken(googleIdToken)
                        .setType(AccessTokenType.GOOGLEID)
                        .build()
                    (activity.application as WhiteLabelApplication).sdk.loginConsumer(
                        LoginCallbackListener(activity, LoginProvider.GOOGLE),
                        accessToken,
                    )
                } else {
                    xd.d_2.a.c("Unexpected type of credential")
                }
            }

            else -> {
                xd.d_2.a.c("Unexpected type of credential")
            }
        }
    }

    /**
     * The whole list goes into one request; calling onComplete is left to the coroutine.
     */
    fun retrieveCredentials(request: List<*>, onComplete: () -> Unit) {
        val getCredentialRequest = B1.x_2(request)
        scope.launch {
            retrieveCredentialsCoroutine(getCredentialRequest, onComplete)
        }
    }

    fun prepareCredentials(request: B1.F_2?, onComplete: () -> Unit) {
        // Preparing needs sdkInt 34 or higher. Below that, or with a null request or a null
        // request.a, onComplete runs at once and nothing is launched.
        if (BuildInfo.sdkInt >= 34 && request != null) {
            val getCredentialRequest = request.a
                ?: return onComplete()
            scope.launch {
                prepareCredentialsCoroutine(getCredentialRequest, onComplete)
            }
            // Returning here keeps onComplete from also running synchronously.
            return
        }
        onComplete()
    }

    fun savePasswordCredential(consumer: Consumer?) {
        // Only logins of type NONE are offered for saving; a null consumer saves nothing.
        if (consumer != null &&
            (activity.application as WhiteLabelApplication).preferences.loginType == LoginProvider.NONE
        ) {
            val createPasswordRequest = B1.f_2(consumer.userName, consumer.password)
            scope.launch {
                savePassword(createPasswordRequest)
            }
        }
    }
}
