package consumer;

import android.os.Handler;
import android.os.Looper;

import com.vallera.branovan.android.sdk.message.MessageListener;

import logging.Logger;
import tasks.MainThreadTask;

/**
 * With kind 0, each message goes to target first and only then to afterMessage, so subclass
 * follow-ups run after the target has seen the result. Other kinds hand the message to
 * handleMessage on the main thread.
 */
public abstract class ListenerBase implements MessageListener {

    public final Object target;
    public final int kind;

    public void afterMessage(final Object message) {
        // target must be a MessageListener, or this cast throws.
        Logger.tree.verbose("Handling after message: " + message + " for listener: " + ((MessageListener) target), new Object[0]);
    }

    public ListenerBase(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void handleMessage(final Object o) {
    }

    @Override
    public void onMessage(final Object o) {
        switch (kind) {
            case 0:
                final String value = String.valueOf(o);
                final MessageListener messageListener = (MessageListener) target;
                Logger.tree.verbose("Handling message: " + value + " for listener: " + messageListener, new Object[0]);
                messageListener.onMessage(o);
                this.afterMessage(o);
                break;
            default:
                new Handler(Looper.getMainLooper()).post(new MainThreadTask(10, this, o, false));
                break;
        }
    }
}
