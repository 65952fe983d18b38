package permission

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import app.camera.MainNavigator
import app.host.ActivityHolder
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionResultHandler

/**
 * What the steps of the permission requests share: the application, the main activity, the
 * navigator that shows the rationale dialogs, and the step that runs after each request.
 *
 * The steps are PermissionResultHandlers made with these params, so they are set after
 * construction: resultCallback runs after the location request (the permissions flow that the main
 * activity starts on resume), notificationHandler after the notification request, bluetoothHandler after
 * the Bluetooth scan request and locationHandler after the background location request.
 * bluetoothEnabledSupplier tells whether the device's location is switched on, which the Bluetooth
 * scan needs (the last step's snackbar opens the location settings when it is off).
 */
class Params(
    override val application: WhiteLabelApplication,
    override val activity: WhiteLabelMainActivity,
    val navigator: MainNavigator,
    val bluetoothEnabledSupplier: () -> Boolean,
) : ActivityHolder {
    lateinit var resultCallback: (Boolean) -> Unit
    lateinit var notificationHandler: (Boolean) -> Unit
    lateinit var bluetoothHandler: (Boolean) -> Unit
    lateinit var locationHandler: (Boolean) -> Unit

    companion object {
        /** The steps for the main activity: location, then notifications, Bluetooth scan and background location. */
        @JvmStatic
        fun steps(activity: WhiteLabelMainActivity): Params {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val params = Params(activity.application as WhiteLabelApplication, activity, activity.navigator) {
                LocationManagerCompat.isLocationEnabled(locationManager)
            }
            params.resultCallback = PermissionResultHandler(params, 0)
            params.notificationHandler = PermissionResultHandler(params, 1)
            params.bluetoothHandler = PermissionResultHandler(params, 2)
            params.locationHandler = PermissionResultHandler(params, 3)
            return params
        }
    }
}
