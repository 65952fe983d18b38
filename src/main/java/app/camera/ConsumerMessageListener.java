/*
 * Reacts to SDK messages for a MainNavigator, choosing its branch by the messageType fixed at
 * construction rather than by the message's class. Type 0 treats the message as a
 * VerifyConsumerMessage and forwards it to the UI thread; every other type treats it as a
 * LogoutConsumerMessage and runs the logged-out sequence.
 */
package app.camera;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;

import app.actions.DispatchRunnable;

/**
 * Message listener
 */

public final class ConsumerMessageListener<T> implements MessageListener<T> {

    public final MainNavigator owner;
    public final int messageType;

    public ConsumerMessageListener(MainNavigator mainNavigator, int messageType) {
        this.messageType = messageType;
        this.owner = mainNavigator;
    }

    @Override
    public void onMessage(T object) {
        switch (messageType) {
            case 0:
                // The cast is unchecked, so a listener built with type 0 must receive only verify
                // messages, and one of any other type only logout messages, or a
                // ClassCastException is thrown.
                VerifyConsumerMessage msg =
                        (VerifyConsumerMessage) object;
                MainNavigator navigator = owner;
                // Loading is hidden even when no activity is attached. The dispatch is posted to
                // the UI thread only when one is.
                navigator.dismissDialog();
                WhiteLabelMainActivity activity = navigator.getActivity();
                if (activity != null) {
                    Runnable runnable = new DispatchRunnable(msg, activity, 18);
                    activity.runOnUiThread(runnable);
                }
                break;

            default:
                LogoutConsumerMessage logoutMessage = (LogoutConsumerMessage) object;
                MainNavigator navigator2 = owner;

                WhiteLabelApplication app = navigator2.getApp();
                // The application is told first, then the activity, and home is shown before the
                // alert is raised.
                app.onLogoutSuccess();

                navigator2.getActivity().onLoggedOut();
                navigator2.showHome();

                String title = AppUtils.getThemeString(app, 2131886206);
                String content = AppUtils.getThemeString(app, 2131886205);
                String positiveText = AppUtils.getThemeString(app, 2131886204);

                // The alert's callback is a ConsumerLoginCallback, so its action either starts a
                // login or opens the account screen; title, content and button text all come from
                // theme strings.
                navigator2.showAlert(
                        new ConsumerLoginCallback(navigator2),
                        title,
                        content,
                        positiveText,
                        false,
                        false,
                        8
                );
                break;
        }
    }
}
