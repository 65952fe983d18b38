/*
 * Handles a dwell-time result that arrives as a MessageListener callback and turns a successful
 * beacon match into a notification. The receiver service and the context are held only through
 * weak references, so a callback that arrives after the service is collected is just logged. On
 * success, the beacon is shown inside the app when the application lifecycle is RESUMED and an
 * activity is reachable; otherwise it is posted as a system notification. The shared
 * CountDownLatch is counted down once for each message that arrives while the service is still
 * live, whether or not anything was shown.
 */
package app.geofence;

import composer.NotificationComposer;

import app.push.BeaconMapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.geofence.GeoFenceReceiverService;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.model.Beacon;

import ids.NotificationIds;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public final class DwellTimeListener implements MessageListener
{
    /**
     * Supplied by the creator and counted down at the end of onMessage; it is not counted down
     * when the message or the service is null, so this listener releases no waiter in that case.
     */
    public final CountDownLatch latch;
    /**
     * Weak, so this listener does not keep the receiver service alive; onMessage treats a cleared
     * reference the same as a missing message.
     */
    public final WeakReference   serviceRef;
    public final WeakReference   contextRef;

    public DwellTimeListener(Context context, GeoFenceReceiverService geoService,
                             java.util.concurrent.CountDownLatch countDownLatch)
    {
        this.latch = countDownLatch;
        serviceRef = new WeakReference(geoService);
        contextRef = new WeakReference(context);
    }

    @Override
    public void onMessage(Object message)
    {
        // The cast throws ClassCastException for any other message type, while a null message
        // casts to null and ends in the final log branch.
        DwellTimeMessage dwellMsg = (DwellTimeMessage) message;
        GeoFenceReceiverService service = (GeoFenceReceiverService) serviceRef.get();
        if (dwellMsg != null && service != null)
        {
            Timber.d("Dwell time reported: %s", new Object[]{dwellMsg.getType()});
            Timber.d("Check beacon message result: %s", dwellMsg.getType());
            Context context = (Context) contextRef.get();
            WhiteLabelApplication application = (WhiteLabelApplication) context.getApplicationContext();
            if (application != null)
            {
                Beacon beacon = dwellMsg.getBeacon();
                // Only SUCCESS leads to a notification; any other type is logged above and then
                // just counts the latch down.
                if (dwellMsg.getType() == DwellTimeMessage.Type.SUCCESS)
                {
                    Timber.d("Beacon uuid: %s", beacon.getUuid());
                    Timber.d("Beacon major: %s", beacon.getMajor());
                    Timber.d("Beacon minor: %s", beacon.getMinor());
                    Timber.d("Beacon screen: %s", beacon.getScreen());
                    Timber.d("Beacon message: %s", beacon.getMessage());
                    Timber.d("Beacon resource: %s", beacon.getResource());
                    Timber.d("Beacon location: %s", beacon.getLocation());
                    Timber.d("Beacon is post: %s", beacon.isPost());
                    // compareTo >= 0 is true only at RESUMED, the last state in Lifecycle.State,
                    // so STARTED or any lower state takes the system-notification branch.
                    if (application.getLifecycleRegistry().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0)
                    {
                        WhiteLabelMainActivity whiteLabelMainActivity = null;
                        if (application.getCurrentActivityRef() != null)
                            whiteLabelMainActivity = (WhiteLabelMainActivity) application.getCurrentActivityRef().get();
                        if (whiteLabelMainActivity != null)
                        {
                            // The in-app path maps the beacon with true; the background path below
                            // maps it with false.
                            whiteLabelMainActivity.showNotification(BeaconMapper.map(beacon, true));
                        }
                        else
                            Timber.d("App seems to be in foreground but as activity ref null cannot publish beacon notification!");
                    }
                    else
                    {
                        // In the background a system notification is posted, with an id from
                        // NotificationIds.next() rather than a fixed one. If the notification
                        // service is unavailable, nothing is posted.
                        NotificationComposer beaconNotifier = new NotificationComposer(application, 2);
                        Notification notification = NotificationComposer.compose(beaconNotifier, BeaconMapper.map(beacon, false), null);
                        Object systemService = application.getSystemService("notification");
                        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                        if (manager != null)
                            manager.notify(NotificationIds.next(), notification);
                    }
                }
            }
            else Timber.w("Geofencereceiver already null");
            // Reached whenever the service was live, including when the application was null or
            // the type was not SUCCESS.
            latch.countDown();
        }
        else
            Timber.d("Message or receiver null", new Object[0]);
    }
}
