package app.camera;

import app.actions.DispatchRunnable;

import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;

/**
 * Hides the loading indicator, then posts a dispatch for the verify message to the UI thread.
 */
public final class VerifyConsumerListener implements MessageListener<VerifyConsumerMessage> {

    public final MainNavigator owner;

    public VerifyConsumerListener(MainNavigator navigationController) {
        owner = navigationController;
    }

    @Override
    public void onMessage(VerifyConsumerMessage message) {
        MainNavigator mainNavigator = owner;

        mainNavigator.dismissDialog();

        Runnable runnable = new DispatchRunnable(21, this, message);
        // Assumes a non-null activity on the navigator.
        mainNavigator.getActivity().runOnUiThread(runnable);
    }
}
