/*
 * Turns credentials returned by the platform credential manager into SDK consumer logins, and
 * saves passwords back to it. retrieveCredentials and prepareCredentials launch coroutines in the
 * activity's lifecycle scope that hand this controller to CredentialRequestCoroutine or
 * CredentialRetrievalCoroutine. onCredentialResult then maps a password credential to a username
 * and password login, and a Google ID token credential to a token login. Both results go to a
 * LoginCallbackListener. preparedCredential is filled by the preparePasswordCredential extension.
 * savePasswordCredential stores a consumer's password only when no external login provider is
 * recorded.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.PasswordCredential
import androidx.credentials.PrepareGetCredentialResponse
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import app.hero.BaseFragment
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.lib.resource.core.AccessTokenResource
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import com.vallera.branovan.android.sdk.model.Consumer
import kotlinx.coroutines.launch

class CredentialController(val activity: WhiteLabelMainActivity) {

    /**
     * Created once per controller from the activity, which savePassword also passes as the UI
     * context to createCredential.
     */
    val credentialClient: CredentialManager = CredentialManager.create(activity)
    /**
     * Coroutines launched in this scope are cancelled when the activity's lifecycle is destroyed.
     */
    val scope = activity.lifecycleScope
    /**
     * Null until preparePasswordCredential succeeds, and left unchanged if preparing throws.
     */
    var preparedCredential: PrepareGetCredentialResponse? = null

    /**
     * Only the Google ID token branch can throw, and it does so without catching its own
     * exception. A password credential stores its id as the login username and shows "logging in"
     * if the current fragment is a BaseFragment. It then logs in with the id as both user name and
     * email.
     */
    @Throws(GoogleIdTokenParsingException::class)
    fun onCredentialResult(credential: Credential) {
        when (credential) {
            is PasswordCredential -> {
                (activity.application as WhiteLabelApplication).preferences!!.setLoginUsername(credential.id)
                (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment)?.showProgressFor("logging in")
                val consumer = Consumer.Builder().apply {
                    setUserName(credential.id)
                    setEmail(credential.id)
                    setPassword(credential.password)
                }
                (activity.application as WhiteLabelApplication).sdk!!.loginConsumer(
                    LoginCallbackListener(activity, LoginProvider.NONE),
                    consumer.build(),
                )
            }

            is CustomCredential -> {
                // Only custom credentials of this exact type string are read; any other custom
                // type is logged and dropped.
                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" == credential.type) {
                    val credentialData = credential.data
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
                        // From API 33 the typed BundleCompat lookup is used. Earlier versions fall
                        // back to the untyped getParcelable, which is deprecated from 33.
                        val profilePictureUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            BundleCompat.getParcelable(credentialData,
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri::class.java)
                        } else {
                            credentialData.getParcelable<Uri>(
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                            )
                        }
                        val phoneNumber =
                            credentialData.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
                        // A null id or token throws here and is wrapped as GoogleIdTokenParsingException below.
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
                        // Empty strings pass the !! checks above, so they are rejected here. The
                        // catch rewraps either exception.
                        if (checkedId.isEmpty()) {
                            throw IllegalArgumentException("id should not be empty")
                        }
                        if (checkedIdToken.isEmpty()) {
                            throw IllegalArgumentException("idToken should not be empty")
                        }
                        checkedIdToken
                    } catch (e: Exception) {
                        // Every failure while reading the bundle, including the null and empty
                        // checks, reaches the caller as GoogleIdTokenParsingException.
                        throw GoogleIdTokenParsingException(e)
                    }
                    // Only the ID token string reaches the SDK, typed as GOOGLEID. The outcome
                    // goes to a listener tagged with LoginProvider.GOOGLE.
                    val accessToken: AccessTokenResource = AccessToken.Builder()
                        .setAccessToken(googleIdToken)
                        .setType(AccessTokenType.GOOGLEID)
                        .build()
                    (activity.application as WhiteLabelApplication).sdk!!.loginConsumer(
                        LoginCallbackListener(activity, LoginProvider.GOOGLE),
                        accessToken,
                    )
                } else {
                    Timber.e("Unexpected type of credential")
                }
            }

            else -> {
                Timber.e("Unexpected type of credential")
            }
        }
    }

    /**
     * Wraps all options in one GetCredentialRequest and runs it in the lifecycle scope. onComplete
     * may be null and is passed through unchanged.
     */
    fun retrieveCredentials(request: List<CredentialOption>, onComplete: (() -> Unit)?) {
        val getCredentialRequest = GetCredentialRequest(request)
        scope.launch {
            CredentialRequestCoroutine(this@CredentialController, getCredentialRequest, onComplete)()
        }
    }

    fun prepareCredentials(request: PrepareGetCredentialResponse?, onComplete: () -> Unit) {
        // Preparing needs API 34 or higher. Below that, or with a null request or a null
        // pending handle, onComplete runs at once and nothing is launched.
        if (AppVersionUtils.sdkVersion >= 34 && request != null) {
            val getCredentialRequest = request.pendingGetCredentialHandle
                ?: return onComplete()
            scope.launch {
                CredentialRetrievalCoroutine(this@CredentialController, getCredentialRequest, onComplete)()
            }
            return
        }
        onComplete()
    }

    /**
     * Saves only when a consumer is given and the stored external login type is NONE. Logins
     * through an external provider are therefore never offered for password saving.
     */
    fun savePasswordCredential(consumer: Consumer?) {
        if (consumer != null &&
            (activity.application as WhiteLabelApplication).preferences!!.externalLoginType == LoginProvider.NONE
        ) {
            // userName and password are taken from the consumer as they are. The platform save
            // runs in savePassword inside the lifecycle scope.
            val createPasswordRequest = CreatePasswordRequest(consumer.userName, consumer.password)
            scope.launch {
                savePassword(createPasswordRequest)
            }
        }
    }
}
