/*
 * Handles two callbacks around location access in the main activity. onAction asks for the
 * background location permission with a callback that ignores the result. onResult, when given
 * true, starts the system request to turn on Bluetooth.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.host.ActivityHolder
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import java.util.UUID

class LocationPermissionHandler(val host: ActivityHolder)
    : BooleanCallback, ActionCallback2 {

    /*
     * Requests the background location permission.
     */
    override fun onAction() {
        PermissionHelper.requestPermissions(
            (host.activity as WhiteLabelMainActivity).activityResultRegistry,
            BooleanCallback { },
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    /*
     * Asks the user to enable Bluetooth.
     */
    override fun onResult(result: Boolean) {
        if (result) {
            val registry = (host.activity as WhiteLabelMainActivity).activityResultRegistry
            // A random key gives each request its own registry entry, so repeated calls don't
            // collide.
            val key = UUID.randomUUID().toString()
            lateinit var launcher: ActivityResultLauncher<Intent>
            // lateinit lets the callback refer to its own launcher; the launcher is unregistered
            // once the Bluetooth request returns, whatever the user chose.
            launcher = registry.register(key, ActivityResultContracts.StartActivityForResult(),
                ActivityResultCallback { launcher.unregister() })
            launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }
}
