package permission

import app.camera.MainNavigator
import app.host.ActivityHolder
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity

/**
 * What the steps of the permission requests share: the application, the main activity, the
 * navigator that shows the rationale dialogs, and the step that runs after each request.
 *
 * The steps are PermissionResultHandlers made with these params, so they are set after
 * construction: notificationHandler runs after the notification request, bluetoothHandler after
 * the Bluetooth scan request and locationHandler after the background location request.
 * bluetoothEnabledSupplier tells whether Bluetooth is switched on.
 */
class Params(
    override val application: WhiteLabelApplication,
    override val activity: WhiteLabelMainActivity,
    val navigator: MainNavigator,
    val bluetoothEnabledSupplier: () -> Boolean,
) : ActivityHolder {
    lateinit var notificationHandler: (Boolean) -> Unit
    lateinit var bluetoothHandler: (Boolean) -> Unit
    lateinit var locationHandler: (Boolean) -> Unit
}
