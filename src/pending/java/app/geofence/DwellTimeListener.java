package app.geofence;

import app.notification.BeaconNotifier;

import app.push.BeaconMapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.lifecycle.n_2;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.geofence.GeoFenceReceiverService;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.model.Beacon;

import app.util.NotificationIds;

import app.beacon.BeaconNotificationFactory;

import xd.d_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * Handles a dwell-time result. On SUCCESS the beacon is shown either in the running activity or as
 * a system notification, then the latch is released.
 */
public final class DwellTimeListener implements MessageListener
{
    public final CountDownLatch latch;
    /**
     * Weak references keep a pending callback from holding the service or context alive.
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
        DwellTimeMessage dwellMsg = (DwellTimeMessage) message;
        GeoFenceReceiverService service = (GeoFenceReceiverService) serviceRef.get();
        // When the message or the service is gone, the latch is not counted down here.
        if (dwellMsg != null && service != null)
        {
            d_2.a.b("Dwell time reported: %s", new Object[]{dwellMsg.getType()});
            d_2.a.b("Check beacon message result: %s", dwellMsg.getType());
            Context context = (Context) contextRef.get();
            WhiteLabelApplication application = (WhiteLabelApplication) context.getApplicationContext();
            if (application != null)
            {
                Beacon beacon = dwellMsg.getBeacon();
                // Other message types only log and count down.
                if (dwellMsg.getType() == DwellTimeMessage.Type.SUCCESS)
                {
                    d_2.a.b("Beacon uuid: %s", beacon.getUuid());
                    d_2.a.b("Beacon major: %s", beacon.getMajor());
                    d_2.a.b("Beacon minor: %s", beacon.getMinor());
                    d_2.a.b("Beacon screen: %s", beacon.getScreen());
                    d_2.a.b("Beacon message: %s", beacon.getMessage());
                    d_2.a.b("Beacon resource: %s", beacon.getResource());
                    d_2.a.b("Beacon location: %s", beacon.getLocation());
                    d_2.a.b("Beacon is post: %s", beacon.isPost());
                    // A lifecycle state of RESUMED or later counts as foreground, and the beacon
                    // is shown in-app through the current activity. Without an activity reference
                    // it is only logged.
                    if (application.lifecycleRegistry.d.compareTo(n_2.RESUMED) >= 0)
                    {
                        WhiteLabelMainActivity whiteLabelMainActivity = null;
                        if (application.getCurrentActivityRef() != null)
                            whiteLabelMainActivity = (WhiteLabelMainActivity) application.getCurrentActivityRef().get();
                        if (whiteLabelMainActivity != null)
                        {
                            whiteLabelMainActivity.showNotification(BeaconNotificationFactory.create(BeaconMapper.map(beacon), null, null, true, 7167));
                        }
                        else
                            d_2.a.b("App seems to be in foreground but as activity ref null cannot publish beacon notification!");
                    }
                    else
                    {
                        // In the background a system notification is posted, with an id from
                        // NotificationIds.nextId() rather than a fixed one. If the notification
                        // service is unavailable, nothing is posted.
                        BeaconNotifier beaconNotifier = new BeaconNotifier(application, 2);
                        Notification notification = beaconNotifier.buildNotification(beacon);
                        Object systemService = application.getSystemService("notification");
                        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                        if (manager != null)
                            manager.notify(NotificationIds.nextId(), notification);
                    }
                }
            }
            else d_2.a.m("Geofencereceiver already null");
            // Counted down whether or not a notification was produced.
            latch.countDown();
        }
        else
            d_2.a.b("Message or receiver null", new Object[0]);
    }
}
