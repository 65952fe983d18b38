package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;

import beacon.BeaconBinder;
import logging.Log2;

/**
 * Service connection shared by several owners; the mode picks the role.
 * 1: the application's binding to BeaconScanningService: keeps the bound service in
 * app.beaconService, and clears it (and beaconBound) when the service goes away.
 */
public final class BeaconServiceConnection implements ServiceConnection {
    public final WhiteLabelApplication app;
    public final int mode;

    public BeaconServiceConnection(WhiteLabelApplication app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log2.logger.debug("Beacon service connected: %s", name);
        app.setBeaconService(((BeaconBinder) binder).service);
        // Bound from the foreground after the activity's resume looked for the service, so the
        // scanner is given the activity showing now, to publish beacons to.
        app.getBeaconService().serviceRef = new WeakReference<>(app.getCurrentActivity().get());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log2.logger.debug("Beacon service disconnected: %s", name);
        app.setBeaconService(null);
        app.setBeaconBound(false);
    }
}
