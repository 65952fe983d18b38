/*
 * Logs SDK messages, with kind choosing which message type to expect. Kind 0 treats the message as
 * a consumer update and warns only when it failed. Any other value treats it as a dwell-time
 * report and logs its type at debug level.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;

import logging.Log2;

public final class MessageLogListener implements MessageListener
{
    public final int kind;

    public MessageLogListener(int i)
    {
        kind = i;
    }

    @Override
    public final void onMessage(Object message)
    {
        switch (kind)
        {
        case 0:
            // The cast needs kind 0 to be paired only with consumer-update messages, and the
            // default branch needs dwell-time messages; any other type throws ClassCastException.
            if (((UpdateConsumerMessage)message).getType() == UpdateConsumerMessage.Type.FAILED)
            {
                Object aobj[] = new Object[0];
                Log2.logger.warn("Failed to update the consumer after showing app rating popup", aobj);
            }
            return;
        default:
        {
            // Logs the reported dwell time
            DwellTimeMessage dwellTimeMessage = (DwellTimeMessage)message;
            Object aobj[] = {dwellTimeMessage.getType()};
            Log2.logger.debug("Dwell time reported: %s", aobj);
            return;
        }
        }
    }
}
