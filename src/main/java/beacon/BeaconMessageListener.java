/*
 * Handles dwell-time results for a detected beacon on behalf of the scanning service, all under
 * the service's blackout lock. A success sets a beacon blackout and checks and renews the
 * per-location blackout. It then shows the beacon either in the foreground activity or as a system
 * notification, and reschedules handler message 1 after the blackout delay. FAILED and
 * FAILED_INVALID set the blackout and reschedule without publishing. Any other result clears the
 * beacon blackout instead.
 */
package beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import app.push.BeaconMapper;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.model.Beacon;

import composer.NotificationComposer;

import ids.NotificationIds;

import logging.Log2;
import logging.Logger2;

import java.lang.ref.Reference;

public final class BeaconMessageListener implements MessageListener {
    /**
     * Scanning service whose lock, blackout helpers, handler and foreground state are used for
     * every message.
     */
    public final BeaconScanningService service;

    public BeaconMessageListener(BeaconScanningService beaconScanningService) {
        this.service = beaconScanningService;
    }

    /**
     * Expects a DwellTimeMessage, and any other object fails the cast. A message without a beacon
     * is ignored entirely, so no blackout changes and no rescheduling happen.
     */
    @Override
    public final void onMessage(Object obj) {
        DwellTimeMessage dwellTimeMessage = (DwellTimeMessage) obj;
        Logger2 logger = Log2.logger;
        BeaconScanningService beaconScanningService = this.service;
        // The whole decision runs under blackoutLock, so blackout checks and their updates cannot
        // interleave with other code holding the same lock.
        synchronized (beaconScanningService.blackoutLock) {
            logger.debug("Check beacon message result:" + dwellTimeMessage.getType(), new Object[0]);
            Beacon beacon = dwellTimeMessage.getBeacon();
            if (beacon != null) {
                // Delay before the next handler message 1. It stays 0, an immediate reschedule,
                // when no beacon blackout is set.
                long j = 0;
                if (dwellTimeMessage.getType() == DwellTimeMessage.Type.SUCCESS) {
                    logger.debug("Beacon uuid:" + beacon.getUuid(), new Object[0]);
                    logger.debug("Beacon major:" + beacon.getMajor(), new Object[0]);
                    logger.debug("Beacon minor:" + beacon.getMinor(), new Object[0]);
                    logger.debug("Beacon screen:" + beacon.getScreen(), new Object[0]);
                    logger.debug("Beacon message:" + beacon.getMessage(), new Object[0]);
                    logger.debug("Beacon resource:" + beacon.getResource(), new Object[0]);
                    logger.debug("Beacon location:" + beacon.getLocation(), new Object[0]);
                    logger.debug("Beacon isPost: %s", Boolean.valueOf(beacon.isPost()));
                    // Only beacons with non-null, non-empty major and minor get a beacon blackout.
                    // The value it returns becomes the delay for message 1.
                    if (beacon.getMajor() != null && beacon.getMinor() != null && beacon.getMajor().length() > 0 && beacon.getMinor().length() > 0) {
                        j = BeaconScanningService.setBeaconBlackout(beaconScanningService, beacon);
                    }
                    // Skips publishing while the beacon's location is still blacked out
                    publish:
                    {
                        if (!AppUtils.isStringBlank(beacon.getLocation())) {
                            Long locationBlackout = BeaconScanningService.getLocationBlackout(beaconScanningService, beacon.getLocation());
                            // A missing entry, or an expiry at or before now, counts as outside
                            // the blackout. A new location blackout is then recorded before
                            // publishing.
                            if (locationBlackout == null || System.currentTimeMillis() >= locationBlackout.longValue()) {
                                logger.debug("Not in location blackout! Adding location blackout now");
                                BeaconScanningService.setLocationBlackout(beaconScanningService, beacon.getLocation());
                            } else {
                                // Remaining time is expiry minus now, for example 5000 when the
                                // expiry is 5000 ms ahead. The break skips both publishing paths
                                // but not the reschedule below.
                                logger.debug("Is in location blackout for: " + (locationBlackout.longValue() - System.currentTimeMillis()) + " ms");
                                logger.debug("Not publishing beacon notification as beacon notifications turned off or in location blackout");
                                break publish;
                            }
                        }
                        // In the foreground the beacon is mapped with true and shown through the
                        // activity held by serviceRef. If that reference is null or cleared,
                        // nothing is published.
                        if (beaconScanningService.inForeground) {
                            WhiteLabelMainActivity whiteLabelMainActivity = null;
                            Reference reference = beaconScanningService.serviceRef;
                            if (reference != null) {
                                whiteLabelMainActivity = (WhiteLabelMainActivity) reference.get();
                            }
                            if (whiteLabelMainActivity != null) {
                                whiteLabelMainActivity.showNotification(BeaconMapper.map(beacon, true));
                            } else {
                                logger.debug("App seems to be in foreground but as activity ref null cannot publish beacon notification!");
                            }
                        } else {
                            // In the background a system notification is composed from the beacon
                            // mapped with false. A null application or a missing
                            // NotificationManager skips it silently.
                            WhiteLabelApplication whiteLabelApplication = (WhiteLabelApplication) beaconScanningService.getApplication();
                            if (whiteLabelApplication != null) {
                                Notification build = NotificationComposer.compose(new NotificationComposer(whiteLabelApplication, 2), BeaconMapper.map(beacon, false), null);
                                Object systemService = whiteLabelApplication.getSystemService("notification");
                                NotificationManager notificationManager = (NotificationManager) (systemService instanceof NotificationManager ? systemService : null);
                                if (notificationManager != null) {
                                    notificationManager.notify(NotificationIds.next(), build);
                                }
                            }
                        }
                    }
                    // Removing pending message 1 first means this reschedule replaces any earlier
                    // one. It then fires after j ms, which is either the blackout length or 0.
                    beaconScanningService.handler.removeMessages(1);
                    Handler handler = beaconScanningService.handler;
                    handler.sendMessageDelayed(handler.obtainMessage(1), j);
                } else if (dwellTimeMessage.getType() != DwellTimeMessage.Type.FAILED && dwellTimeMessage.getType() != DwellTimeMessage.Type.FAILED_INVALID) {
                    logger.debug("Got failed connection response, not setting blackouts, will execute again soon");
                    BeaconScanningService.removeBeaconBlackout(beaconScanningService, beacon);
                } else {
                    // Handled like a success without publishing: the blackout is set when major
                    // and minor are present, and the delay used is j.
                    logger.debug("Got failed server response, scanning again in:" + beaconScanningService.foregroundScanPeriod);
                    if (beacon.getMajor() != null && beacon.getMinor() != null && beacon.getMajor().length() > 0 && beacon.getMinor().length() > 0) {
                        j = BeaconScanningService.setBeaconBlackout(beaconScanningService, beacon);
                    }
                    beaconScanningService.handler.removeMessages(1);
                    Handler handler2 = beaconScanningService.handler;
                    handler2.sendMessageDelayed(Message.obtain(handler2, 1), j);
                }
            }
        }
    }
}
