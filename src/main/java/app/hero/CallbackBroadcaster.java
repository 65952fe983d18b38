/*
 * Fans one camera-idle event out to every listener in the shared list, in insertion order. The
 * copy-on-write iterator walks a snapshot, so listeners added or removed during a dispatch only
 * take effect from the next event.
 */
package app.hero;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.gms.maps.GoogleMap;

public final class CallbackBroadcaster implements GoogleMap.OnCameraIdleListener {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    @Override
    public final void onCameraIdle() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            GoogleMap.OnCameraIdleListener listener = (GoogleMap.OnCameraIdleListener) it.next();
            listener.onCameraIdle();
        }
    }
}
