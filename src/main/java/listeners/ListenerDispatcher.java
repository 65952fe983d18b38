package listeners;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hands one event to every listener still alive in a list of weak references; collected ones are
 * skipped.
 */
public abstract class ListenerDispatcher<T> {
    public final List<WeakReference<T>> listeners;

    public ListenerDispatcher(List<WeakReference<T>> listeners) {
        this.listeners = listeners;
    }

    public final void dispatch() {
        for (WeakReference<T> reference : listeners) {
            T listener = reference.get();
            if (listener != null) {
                notifyListener(listener);
            }
        }
    }

    public abstract void notifyListener(T listener);
}
