package ids;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for the app's system notifications (pushes, beacons, geofences): each call gives a new one,
 * so a notification never replaces an earlier one.
 */
public final class NotificationIds {
    private static final AtomicInteger LAST = new AtomicInteger(1000);

    private NotificationIds() {
    }

    public static int next() {
        return LAST.incrementAndGet();
    }
}
