/*
 * Android Binder that carries a final reference to one beacon scanning service, fixed at
 * construction.
 */
package beacon;

import android.os.Binder;

import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;

public final class BeaconBinder extends Binder {
    public final BeaconScanningService service;

    public BeaconBinder(BeaconScanningService beaconScanningService) {
        this.service = beaconScanningService;
    }
}
