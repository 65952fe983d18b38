package common;

import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.sdk.model.DwellTime;

import java.lang.ref.WeakReference;

import beacon.Delay;
import logging.Log2;

/**
 * Scan target shared by several owners; the mode picks the role.
 * 19: the beacon scanner's target. Each iBeacon seen with the configured UUID starts a dwell entry
 * and is reported to the server (ENTRY), unless it is in a blackout or was reported in the current
 * scan window; the answer goes to the service's event callback, which sets the blackouts.
 */
public final class CountryCode {
    public final int mode;
    public final Object lock = new Object();
    /** The scanning service, held weakly. */
    public WeakReference<BeaconScanningService> reference;

    public CountryCode(int mode) {
        this.mode = mode;
    }

    public void handleBeacon(String configuredUuid, String uuid, String major, String minor) {
        BeaconScanningService service = reference != null ? reference.get() : null;
        if (service == null || uuid == null || !uuid.equalsIgnoreCase(configuredUuid)) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (service.blackoutLock) {
            Long blackout = (Long) service.beaconBlackouts.get(BeaconScanningService.beaconKey(major, minor));
            if (blackout != null && now < blackout) {
                Log2.logger.debug("Beacon %s/%s in blackout for %s ms", major, minor, blackout - now);
                return;
            }
            String key = uuid + BeaconScanningService.beaconKey(major, minor);
            Long reported = (Long) service.dwellNotified.get(key);
            if (reported != null && now - reported < service.backgroundScanPeriod) {
                return;
            }
            service.dwellNotified.put(key, now);
            if (service.dwellEntries.get(key) == null) {
                service.dwellEntries.put(key, new Delay(now));
            }
            DwellTime dwellTime = new DwellTime.Builder()
                    .setUuid(uuid)
                    .setMajor(major)
                    .setMinor(minor)
                    .setEventType("ENTRY")
                    .setMinutes("")
                    .build();
            Log2.logger.debug("Reporting beacon %s %s/%s", uuid, major, minor);
            service.sdk.reportDwellTime(service.eventCallback, dwellTime);
        }
    }
}
