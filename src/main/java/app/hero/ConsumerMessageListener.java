/*
 * Receives SDK consumer messages for a registration form fragment, using the mode fixed at
 * construction to decide how to read them. Mode 0 treats each message as a logout result and any
 * other mode as a verify result. Both paths first hide the fragment's loading indicators. The
 * verify path then posts the message to the UI thread and clears the fragment's pending
 * verification.
 */
package app.hero;

import android.app.Activity;

import app.actions.DispatchRunnable;

import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;

public final class ConsumerMessageListener implements MessageListener {
    public final RegistrationFormFragment fragment;
    public final int mode;

    public ConsumerMessageListener(RegistrationFormFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onMessage(Object message) {
        switch (mode) {
            // listen for the logout response
            case 0:  {
                // The mode must match the message type, because the message is cast without a
                // check.
                LogoutConsumerMessage logoutMessage = (LogoutConsumerMessage) message;

                fragment.hideLoadingIndicators();

                // Only a successful logout updates application state and notifies the navigator.
                if (logoutMessage.getType() == LogoutConsumerMessage.Type.SUCCESS) {
                    fragment.getWhiteLabelApplication().onLogoutSuccess();

                    fragment.getNavigator().onRegisterLogoutComplete();
                }
            }
            break;

            // listen for the verify response
            default: {
                VerifyConsumerMessage verifyMessage = (VerifyConsumerMessage) message;

                fragment.hideLoadingIndicators();

                Activity hostActivity = fragment.hostActivity;

                // When the fragment is detached, the UI dispatch is skipped, but the verification
                // is still cleared below.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new DispatchRunnable(11, fragment, verifyMessage));
                }

                fragment.verification = null;
            }
            break;
        }
    }
}
