package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;

import timber.log.Timber;

/**
 * Listener for a consumer update that nothing waits on; mode 0 (the only one used) logs the result.
 */
public final class ConsumerUpdateListener implements MessageListener<UpdateConsumerMessage> {
    public final int mode;

    public ConsumerUpdateListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onMessage(UpdateConsumerMessage message) {
        Timber.d("Consumer update finished: %s", message);
    }
}
