/*
 * Asks the running beacon service to restart scanning on screen-on, or on a Bluetooth change to
 * the on state; other broadcasts, and any broadcast while the application holds no service, are
 * ignored.
 */
package beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;

import logging.Log2;

/**
 * Restarts beacon scanning (handler message 1) when the screen comes on or Bluetooth is switched
 * on; the service registers it while it runs.
 */
public final class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(action);
        boolean bluetoothOn = BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON;
        if (!screenOn && !bluetoothOn) {
            return;
        }
        BeaconScanningService service = ((WhiteLabelApplication) context.getApplicationContext()).getBeaconService();
        if (service != null) {
            Log2.logger.debug("Screen or bluetooth on, restarting beacon scan");
            // Removing queued restarts first keeps at most one pending, so broadcasts arriving
            // close together, such as screen and Bluetooth both turning on, restart the scan once.
            service.handler.removeMessages(1);
            service.handler.sendMessage(Message.obtain(service.handler, 1));
        }
    }
}
