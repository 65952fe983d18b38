/*
 * Reacts to the result of a consumer update. On success it asks the SDK to verify the consumer,
 * passing the stored verification and the listener given at construction. On any other result it
 * shows a themed error string as a toast, using the host fragment's context.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.BranovanSdk;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;

import app.hero.BaseFragment;

public final class SignupScreen implements MessageListener
{
    public final BranovanSdk sdk;
    public final MessageListener listener;
    public final ConsumerVerification verification;
    public final WhiteLabelApplication application;
    public final BaseFragment viewHost;

    public SignupScreen(BranovanSdk podifisdk, MessageListener messagelistener, ConsumerVerification consumerverification, WhiteLabelApplication whitelabelapplication, BaseFragment basefragment)
    {
        sdk = podifisdk;
        listener = messagelistener;
        verification = consumerverification;
        application = whitelabelapplication;
        viewHost = basefragment;
    }

    @Override
    public final void onMessage(Object message)
    {
        // Verify the consumer once the update succeeded, otherwise show an error
        if (((UpdateConsumerMessage)message).getType() == UpdateConsumerMessage.Type.SUCCESS)
        {
            // The verification result goes to the supplied listener, not to this object, so this
            // class handles only the update step.
            sdk.verifyConsumer(listener, verification);
        } else
        {
            // Any type other than SUCCESS reaches this branch, not only FAILED.
            String s = AppUtils.getThemeString(application, 0x7f12018e);
            DisplayUtils.showToast(viewHost.getContext(), s);
        }
    }
}
