/*
 * Receives the SDK's login result for one external provider and drives the main activity from it.
 * On success it clears cached images, runs the application's foreground hook, records the provider
 * as the external login type and navigates onward. The device-ownership rejection only logs out.
 * Every other type logs out and then shows an error message. The host must be
 * WhiteLabelMainActivity, since both onMessage and logout cast it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.text.TextUtils
import app.actions.ScreenHost
import com.facebook.login.LoginManager
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage
import com.vallera.branovan.android.sdk.message.MessageListener

class LoginCallbackListener(val activity: ScreenHost,
                            val loginType: LoginProvider)
    : MessageListener<LoginConsumerMessage> {

    override fun onMessage(msg: LoginConsumerMessage) {
        val message = msg
        Log2.logger.debug("Got login callback message type:%s",
            message.type)

        // The cast throws ClassCastException if the host is any other ScreenHost.
        val mainActivity = activity as WhiteLabelMainActivity
        // This runs before the type switch, so the indicators are hidden on success and failure
        // alike, and only if a login fragment is found.
        mainActivity.navigator.findLoginFragment()?.hideLoadingIndicators()

        when (message.type) {
            LoginConsumerMessage.Type.SUCCESS -> {
                val application = mainActivity.application as WhiteLabelApplication
                application.dataStore!!.clearCachedImages()
                application.onApplicationForeground2()
                application.preferences!!.setExternalLoginType(loginType)
                // Providers at ordinals 0 to 4 go to onExternalLoginSuccess with the message's
                // consumer, and later ones go to onLoginComplete. Reordering LoginProvider
                // therefore changes the route.
                when (loginType.ordinal) {
                    0, 1, 2, 3, 4 -> {
                        mainActivity.navigator.onExternalLoginSuccess(message.consumer)
                    }
                    else -> {
                        mainActivity.navigator.onLoginComplete()
                    }
                }
            }

            LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED -> {
                // A login the server turns down (the device belongs to another consumer) ends like
                // a cancelled one. Cancel and error both reset the stored external login and try a
                // Facebook logout, whichever provider was used.
                logout()
            }
            else -> {
                logout()
                // A non-empty errorMessage takes precedence over the default text of the failure
                // type.
                if (!TextUtils.isEmpty(message.errorMessage)) {
                    DisplayUtils.showToast(mainActivity, message.errorMessage)
                } else {
                    // Picks a fixed message resource by failure type: no connection, invalid
                    // credentials and invalid access token each have their own, and all other
                    // types share one.
                    when (message.type) {
                        LoginConsumerMessage.Type.FAILED_NO_CONNECTION -> {
                            DisplayUtils.showErrorMessage(
                                2131886248,
                                message,
                                mainActivity
                            )
                        }

                        LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS -> {
                            DisplayUtils.showErrorMessage(
                                2131886247,
                                message,
                                mainActivity
                            )
                        }

                        LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN -> {
                            DisplayUtils.showErrorMessage(
                                2131886246,
                                message,
                                mainActivity
                            )
                        }
                        else -> {
                            DisplayUtils.showErrorMessage(
                                2131886245,
                                message,
                                mainActivity
                            )
                        }
                    }
                }
            }
        }
    }

    fun logout() {
        ((activity as WhiteLabelMainActivity).application as WhiteLabelApplication).preferences!!.resetExternalLogin()
        // A failure here is logged and swallowed, so the stored external login stays reset even if
        // the Facebook logout throws.
        try {
            /*
             * Log out from Facebook.
             */
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            Log2.logger.error(e, "Could not log out from facebook")
        }
    }
}
