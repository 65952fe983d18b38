/*
 * Receives Bluetooth LE scan results and turns each advertisement record into beacon identifiers
 * for the scanning service. Batch results and scan failures are only logged. For a single result,
 * the delegate's lock is taken, the service is resolved through the delegate's weak reference, and
 * the configured beacon UUID is read. Each parsed advertising structure then yields a uuid, major
 * and minor, taken from the library's iBeacon type or from fixed hex offsets in the raw record.
 * These are passed to the delegate's handleBeacon.
 */
package beacon;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.sdk.BranovanSdk;

import app.config.ConfigStore;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import common.CountryCode;

import logging.Log2;
import logging.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LeScanCallback extends ScanCallback {
    /**
     * Supplies the lock, the weak service reference and handleBeacon, so all scan handling goes
     * through it.
     */
    public final CountryCode delegate;

    public LeScanCallback(CountryCode countryCode) {
        this.delegate = countryCode;
    }

    /**
     * Batched results are logged but never processed, so only single-result callbacks reach
     * handleBeacon.
     */
    @Override
    public final void onBatchScanResults(List<ScanResult> list) {
        super.onBatchScanResults(list);
        Log2.logger.debug("Batch scan results!", new Object[0]);
    }

    /**
     * Only logs the platform error code; nothing is retried here.
     */
    @Override
    public final void onScanFailed(int i) {
        super.onScanFailed(i);
        Log2.logger.warn("Scanning failed with error code: " + i, new Object[0]);
    }

    @Override
    public final void onScanResult(int i, ScanResult scanResult) {
        super.onScanResult(i, scanResult);
        // Service UUIDs are only logged here; a result without a scan record is dropped below.
        if (scanResult.getScanRecord() == null || scanResult.getScanRecord().getServiceUuids() == null) {
            Log2.logger.debug("Scanrecord is null or scanrecord service uuids are null", new Object[0]);
        } else {
            Iterator<ParcelUuid> it = scanResult.getScanRecord().getServiceUuids().iterator();
            while (it.hasNext()) {
                Log2.logger.debug("Parcel uuid: " + it.next().toString(), new Object[0]);
            }
        }
        // Without a scan record there are no bytes to parse, so the result ends here after
        // logging.
        if (scanResult.getScanRecord() == null) {
            return;
        }
        CountryCode countryCode = this.delegate;
        BluetoothDevice device = scanResult.getDevice();
        byte[] bytes = scanResult.getScanRecord().getBytes();
        int rssi = scanResult.getRssi();
        // Service lookup and beacon handling run under the delegate's lock. The early returns
        // below leave the synchronized block and release it.
        synchronized (countryCode.lock) {
            // A cleared weak reference means the service is gone, so the result is logged as an
            // error and dropped.
            BeaconScanningService service = (BeaconScanningService) ((WeakReference) countryCode.reference).get();
            if (service != null) {
                ConfigStore displayCache = service.settings;
                BranovanSdk sdk = service.sdk;
                if (displayCache != null) {
                    if (sdk != null) {
                        // The configured UUID is passed to handleBeacon alongside each parsed one.
                        // Without it, no structure is handled.
                        String beaconUuid = displayCache.getConfiguration().configuration.getString("beaconUuid", null);
                        if (beaconUuid == null) {
                            Log2.logger.warn("No beacon uuid to look for!", new Object[0]);
                            return;
                        }
                        // Declared outside the loop, so a structure that yields no identifiers
                        // passes on the previous structure's values, or empty strings for the
                        // first.
                        String uuid = "";
                        String major = "";
                        String minor = "";
                        // handleBeacon is called once per parsed structure, not once per record,
                        // whether or not that structure is an iBeacon.
                        for (ADStructure element : ADPayloadParser.getInstance().parse(bytes)) {
                            if (element instanceof IBeacon) {
                                IBeacon iBeacon = (IBeacon) element;
                                uuid = iBeacon.getUUID().toString();
                                major = "" + iBeacon.getMajor();
                                minor = "" + iBeacon.getMinor();
                            } else {
                                // Falls back to reading uuid, major and minor from the raw record as hex
                                char[] hexChars = new char[bytes.length * 2];
                                // Each byte becomes two characters from hexDigits, high nibble
                                // first; for example 0x1A maps to digits[1] then digits[10]. The
                                // string is twice the record length.
                                for (int index = 0; index < bytes.length; index++) {
                                    byte b = bytes[index];
                                    int position = index * 2;
                                    char[] digits = BeaconScanningService.hexDigits;
                                    hexChars[position] = digits[(b & 0xff) >>> 4];
                                    hexChars[position + 1] = digits[b & 0xf];
                                }
                                String hex = new String(hexChars);
                                Logger2 logger = Log2.logger;
                                logger.debug("onLeScan, device:" + device + " rssi:" + rssi + " scanRecord:" + hex, new Object[0]);
                                // 58 hex characters means at least 29 bytes. Characters 14 to 18
                                // are bytes 7 and 8; 18 to 50 are UUID bytes 9 to 24; 50 to 54 are
                                // major bytes 25 and 26; and 54 to 58 are minor bytes 27 and 28.
                                // Shorter records leave the values unchanged.
                                if (hex.length() >= 58) {
                                    String idHex = hex.substring(14, 18);
                                    String uuidHex = hex.substring(18, 50);
                                    String majorHex = hex.substring(50, 54);
                                    String minorHex = hex.substring(54, 58);
                                    logger.debug("Parsing 1. id   : " + idHex);
                                    logger.debug("Parsing 2. uuid : " + uuidHex + " = " + BeaconScanningService.formatUuid(uuidHex));
                                    logger.debug("Parsing 3. major: " + majorHex + " = " + Integer.parseInt(majorHex, 16));
                                    logger.debug("Parsing 4. minor: " + minorHex + " = " + Integer.parseInt(minorHex, 16));
                                    uuid = BeaconScanningService.formatUuid(uuidHex);
                                    // Four hex digits parse to 0 through 65535, for example 0102
                                    // gives 258, so major and minor are never negative.
                                    major = "" + Integer.parseInt(majorHex, 16);
                                    minor = "" + Integer.parseInt(minorHex, 16);
                                }
                            }
                            Log2.logger.debug("Beacon data, uuid: %s major: %s minor: %s", uuid, major, minor);
                            countryCode.handleBeacon(beaconUuid, uuid, major, minor);
                        }
                    } else {
                        // A missing sdk and missing settings both discard the result with the same
                        // message.
                        Log2.logger.debug("Discarding scan results as disp cache or app config is null (no beacon uuid) or sdk is null", new Object[0]);
                    }
                } else {
                    Log2.logger.debug("Discarding scan results as disp cache or app config is null (no beacon uuid) or sdk is null", new Object[0]);
                }
            } else {
                Log2.logger.error("Cannot handle scan results as beacon scanning reference is NULL!", new Object[0]);
            }
        }
    }
}
