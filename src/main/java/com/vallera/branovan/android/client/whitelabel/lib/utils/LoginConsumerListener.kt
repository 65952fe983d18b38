/*
 * Handles the SDK's login result on the main activity. It first stops the login screen's loading
 * indicators. On success it moves on through the navigator; on each failure it shows an error or
 * navigates, then clears the stored external login. The activity is held weakly and cast to
 * WhiteLabelMainActivity, so the host passed in must be that activity.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import app.actions.ScreenHost
import app.hero.PasswordResetFragment
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Process the result of login Consumer message
 */
class LoginConsumerListener(actions: ScreenHost) : MessageListener<LoginConsumerMessage> {

    /**
     * Held weakly so a pending SDK callback does not keep a finished activity alive; once the
     * activity is collected, onMessage does nothing at all.
     */
    val activityRef = WeakReference(actions)

    fun clearSession() {
        val activity = activityRef.get()
        if (activity != null) {
            ((activity as WhiteLabelMainActivity).application as WhiteLabelApplication?)
                ?.preferences?.resetExternalLogin()
        }
    }

    override fun onMessage(msg: LoginConsumerMessage) {
        Timber.d("Got login callback message type:%s", msg.type)

        val activity = activityRef.get()
        if (activity != null) {
            (activity as WhiteLabelMainActivity).navigator.findLoginFragment()?.hideLoadingIndicators()
            when (msg.type) {

                LoginConsumerMessage.Type.FAILED_NO_CONNECTION -> {
                    DisplayUtils.showErrorMessage(
                        R.string.login_failed_no_connection,
                        msg, activity
                    )
                    clearSession()
                }

                // The only branch that leaves the stored external login in place.
                LoginConsumerMessage.Type.SUCCESS -> {
                    val consumer = msg.consumer
                    (activity.application as WhiteLabelApplication).onApplicationForeground2()
                    activity.navigator.onExternalLoginSuccess(consumer)
                }

                // Sends the user to the password reset screen rather than showing an error
                // message.
                LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED -> {
                    activity.navigator.switchFragment(PasswordResetFragment(), true, true, true)
                    clearSession()
                }

                // A null type is handled as a plain failure, which also keeps the when exhaustive.
                LoginConsumerMessage.Type.FAILED, null -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed, msg, activity)
                    clearSession()
                }

                LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed_access_token, msg, activity)
                    clearSession()
                }

                LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed_credentials, msg, activity)
                    clearSession()
                }
            }
        }
    }
}
