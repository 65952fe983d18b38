/*
 * Serves as a global listener with nowhere to pass messages: each message it receives is only
 * written to the debug log.
 */
package consumer;

import com.vallera.branovan.android.sdk.message.MessageListener;

import logging.Logger;

public final class FallbackListener implements MessageListener {

    public FallbackListener() {
    }

    @Override
    public final void onMessage(Object obj) {
        Logger.tree.debug("Sdk GLOBAL listener fallback, cannot propagate, would handle message: " + obj,
                new Object[0]);
    }
}
