package tasks;

import com.vallera.branovan.android.sdk.message.UiMessageListener;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AsyncMessageListener;

import consumer.ListenerBase;

/**
 * A message handed to a listener on the main thread; mode picks which listener role runs it:
 * 10 ListenerBase.handleMessage, 13 UiMessageListener.handleOnMessage, 23 AsyncMessageListener.handleMessage.
 */
public final class MainThreadTask implements Runnable {
    public final int mode;
    public final Object listener;
    public final Object message;
    public final boolean flag;

    public MainThreadTask(final int mode, final Object listener, final Object message, final boolean flag) {
        this.mode = mode;
        this.listener = listener;
        this.message = message;
        this.flag = flag;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (mode) {
            case 10:
                ((ListenerBase) listener).handleMessage(message);
                break;
            case 13:
                ((UiMessageListener<Object>) listener).handleOnMessage(message);
                break;
            case 23:
                ((AsyncMessageListener) listener).handleMessage(message);
                break;
            default:
                throw new IllegalStateException("Unknown mode " + mode);
        }
    }
}
