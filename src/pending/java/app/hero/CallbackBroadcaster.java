package app.hero;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.maps.CameraIdleListener;

/**
 * Fans one camera-idle event out to every registered listener.
 */
public final class CallbackBroadcaster implements CameraIdleListener {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    @Override
    public final void onCameraIdle() {
        // CopyOnWriteArrayList iterates a snapshot, so listeners may register or unregister during
        // dispatch without breaking the loop.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            CameraIdleListener listener = (CameraIdleListener) it.next();
            listener.onCameraIdle();
        }
    }
}
