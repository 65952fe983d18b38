/*
 * Android Handler that does two separate jobs, chosen by kind. With the Looper constructor (kind
 * 0), message 0 makes a HeroPagerAdapter redraw and message 1 makes a HeroImageFragment2 refresh
 * its item decoration. Both are reached through references that start null, so ref must be
 * assigned before message 0 arrives. With the service constructor (kind 1), it runs a
 * BeaconScanningService's Bluetooth LE scan cycle. Message 1 opens a scan window and schedules the
 * next start, message 2 closes the window, and message 3 cancels everything.
 */
package app.hero;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper;

import java.lang.ref.WeakReference;

import logging.Log2;
import logging.Logger2;

public final class MessageHandler extends Handler {
    public final int kind;
    /**
     * lock has two roles: for kind 0 it holds a WeakReference to the fragment, and for kind 1 it
     * is the monitor that makes scan messages run one at a time.
     */
    public Object lock;
    /**
     * ref points to the adapter for kind 0 and to the scanning service for kind 1.
     */
    public WeakReference ref;

    public MessageHandler(Looper looper) {
        super(looper);
        this.kind = 0;
    }

    @Override
    public final void handleMessage(Message message) {
        Object target;
        switch (this.kind) {
            case 0:
                int what = message.what;
                if (what == 0) {
                    HeroPagerAdapter heroPagerAdapter = (HeroPagerAdapter) this.ref.get();
                    if (heroPagerAdapter != null) {
                        Logger2 logger = Log2.logger;
                        logger.debug("Calling notify dataset changed!");
                        // RecyclerView throws IllegalStateException if notified while it is
                        // computing a layout. The update is then logged and skipped instead of
                        // crashing.
                        try {
                            heroPagerAdapter.notifyDataSetChanged();
                            return;
                        } catch (IllegalStateException e) {
                            logger.warn(e, "Illegal state when trying to update hero grid");
                            return;
                        }
                    }
                    Log2.logger.debug("Cannot notify adapter as it is null!");
                    return;
                } else if (what != 1) {
                    return;
                } else {
                    WeakReference weakReference = (WeakReference) this.lock;
                    // A missing or cleared fragment reference means the message is ignored.
                    if (weakReference == null || (target = weakReference.get()) == null) {
                        return;
                    }
                    String tag = HeroImageFragment2.TAG;
                    ((HeroImageFragment2) target).refreshItemDecoration();
                    return;
                }
            default:
                // If the service has been collected, the message is dropped and the queue is left
                // untouched.
                BeaconScanningService beaconScanningService = (BeaconScanningService) this.ref.get();
                if (beaconScanningService != null) {
                    synchronized (this.lock) {
                        // scanTime, taken from the background period, sets how long a window stays
                        // open. scanInterval, taken from the foreground period, sets how often a
                        // new window starts.
                        int scanInterval = beaconScanningService.foregroundScanPeriod;
                        int scanTime = beaconScanningService.backgroundScanPeriod;
                        int command = message.what;
                        if (command == 1) {
                            String startMessage = "Message start received, scanInterval:" + scanInterval + " scanTime:" + scanTime;
                            Logger2 logger = Log2.logger;
                            logger.debug(startMessage);
                            PermissionHelper permissionHelper = ((WhiteLabelApplication) beaconScanningService.getApplication()).permissionChecker;
                            permissionHelper.getClass();
                            // BLUETOOTH_SCAN exists only from API 31. Below that only the adapter
                            // state matters.
                            boolean hasScanPermission = !(AppVersionUtils.sdkVersion >= 31) || permissionHelper.hasPermission("android.permission.BLUETOOTH_SCAN");
                            BluetoothAdapter bluetoothAdapter = beaconScanningService.bluetoothAdapter;
                            // A null adapter does not lead to this sleep path. Only an adapter
                            // that exists but is off, or a missing permission, does.
                            if ((bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) || !hasScanPermission) {
                                logger.debug("Start message received, but bluetooth off / scan permissions: %s", Boolean.valueOf(hasScanPermission));
                                logger.debug("Going to sleep for %s milliseconds or until bluetooth on / permissions received", 86400000);
                                // Pending starts and stops are removed so that only one wake-up
                                // remains. The scan is then stopped and a retry is scheduled
                                // 86,400,000 ms (24 hours) later, with lastStartTime set to that
                                // moment.
                                removeMessages(1);
                                removeMessages(2);
                                beaconScanningService.stopLeScan();
                                beaconScanningService.lastStartTime = System.currentTimeMillis() + 86400000;
                                sendMessageDelayed(Message.obtain(this, 1), 86400000L);
                            } else if (!beaconScanningService.scanning) {
                                logger.debug("executeStartBtLeScan");
                                try {
                                    beaconScanningService.startLeScan();
                                    // scanning is set only if startLeScan returns normally. If it
                                    // throws, the timers below are still posted, so the next
                                    // window tries again.
                                    beaconScanningService.scanning = true;
                                } catch (Exception e) {
                                    Log2.logger.error(e, "exception when starting le scan");
                                }
                                // Clearing pending 1 and 2 leaves exactly one stop and one next
                                // start in the queue. For example, scanTime 5000 and scanInterval
                                // 30000 give a stop after 5 s and a new start after 30 s, with
                                // lastStartTime 30 s ahead.
                                removeMessages(1);
                                removeMessages(2);
                                sendMessageDelayed(Message.obtain(this, 2), scanTime);
                                beaconScanningService.lastStartTime = System.currentTimeMillis() + scanInterval;
                                sendMessageDelayed(Message.obtain(this, 1), scanInterval);
                            } else {
                                logger.debug("Not starting scan as already scanning!");
                            }
                        } else if (command == 2) {
                            Logger2 logger = Log2.logger;
                            logger.debug("Message end received");
                            // This handler never sets scanning back to false. If it stays true
                            // after stopLeScan, every later start message is ignored.
                            if (beaconScanningService.scanning) {
                                beaconScanningService.stopLeScan();
                            } else {
                                logger.debug("Not stopping scan as not scanning");
                            }
                        } else if (command != 3) {
                            // Unknown codes are only logged.
                            Log2.logger.info("Unknown message what: %s", command);
                        } else {
                            Logger2 logger = Log2.logger;
                            logger.debug("Message destroy received");
                            // Destroy removes every pending message and callback, which ends the
                            // self-scheduling cycle. A later message 1 would start the cycle
                            // again.
                            removeCallbacksAndMessages(null);
                            logger.debug("executeDestroyBtLeScan");
                            beaconScanningService.stopLeScan();
                        }
                    }
                    return;
                }
                return;
        }
    }

    /**
     * myLooper returns null on a thread without a Looper, and Handler does not accept that. So
     * this constructor must run on a thread that has one.
     */
    public MessageHandler(BeaconScanningService beaconScanningService) {
        super(Looper.myLooper());
        this.kind = 1;
        this.lock = new Object();
        this.ref = new WeakReference(beaconScanningService);
    }
}
