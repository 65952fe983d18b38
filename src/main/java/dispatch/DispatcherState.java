package dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import com.vallera.branovan.android.sdk.message.MessageListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A command's message dispatcher: its listeners and the handler thread it may run on. Without a
 * started handler, messages go to the listeners on the thread that sends them.
 */
public final class DispatcherState {
    public boolean stopped;
    public HandlerThread handlerThread;
    public Handler handler;
    public CopyOnWriteArrayList<MessageListener> listeners;

    @SuppressWarnings("unchecked")
    public void dispatch(final Object message) {
        for (MessageListener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
