package com.vallera.branovan.android.client.whitelabel.lib.utils

import app.actions.ScreenHost
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import java.lang.ref.WeakReference
import xd.d_2

/**
 * Process the result of login Consumer message
 */
class LoginConsumerListener(actions: ScreenHost) : MessageListener<LoginConsumerMessage> {

    /**
     * Held weakly so a pending SDK callback does not keep the screen alive. Once it is collected,
     * messages are only logged.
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
        // Logged before the reference check, so messages that arrive after the screen is gone
        // still leave a trace.
        d_2.a.b("Got login callback message type:%s", msg.type)

        val activity = activityRef.get()
        if (activity != null) {
            (activity as WhiteLabelMainActivity).loginController.onLoginResponse()
            when (msg.type) {

                LoginConsumerMessage.Type.LOGIN_NO_SERVER_RESPONSE -> {
                    DisplayUtils.showErrorMessage(
                        R.string.login_no_server_response,
                        msg, activity
                    )
                    // Every non-success outcome clears the external login, so a failed or
                    // interrupted attempt is not reused.
                    clearSession()
                }

                LoginConsumerMessage.Type.LOGIN_SUCCESS -> {
                    val consumer = msg.consumer
                    (activity.application as WhiteLabelApplication).onLoginSuccess()
                    activity.loginController.onConsumerLoggedIn(consumer)
                }

                LoginConsumerMessage.Type.LOGIN_RSV_PASSWORD -> {
                    activity.loginController.showPasswordReset()
                    clearSession()
                }

                // A missing type is treated as a generic login failure.
                LoginConsumerMessage.Type.LOGIN_FAILED, null -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed, msg, activity)
                    clearSession()
                }

                LoginConsumerMessage.Type.LOGIN_FAILED_PASSWORD -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed_password, msg, activity)
                    clearSession()
                }

                LoginConsumerMessage.Type.LOGIN_FAILED_USERNAME -> {
                    DisplayUtils.showErrorMessage(R.string.login_failed_username, msg, activity)
                    clearSession()
                }
            }
        }
    }
}
