/*
 * Reads the current notification permission status without prompting and passes it to the target.
 * It uses the same three API tiers as NotificationPermissionRequester. The continuation is resumed
 * synchronously inside the block, so invoke completes without waiting on any callback.
 */
package app.notifications

import Bc.W_2
import android.app.Application
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import push.NotificationsPermissionDelegate
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationPermissionStatusFetcher(
    private val target: W_2,
    private val delegate: NotificationsPermissionDelegate,
    private val application: Application
) {

    /**
     * Checks the current notification permission status and hands it to [target].
     */
    suspend operator fun invoke() {
        target.l(suspendCoroutine<PermissionStatus> { continuation ->
            val context = delegate.permissionContext
            val sdkInt = Build.VERSION.SDK_INT
            // For example, device API 33 with sdkLevel 33 gives VERSION_33_3; below, it only
            // matters whether the tier is VERSION_29 or not.
            val sdkVersion = if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
                SdkVersion.VERSION_29
            } else if (context.sdkLevel < Build.VERSION_CODES.TIRAMISU) {
                SdkVersion.VERSION_33
            } else {
                SdkVersion.VERSION_33_3
            }

            // Enabled notifications mean GRANTED at every tier, before the prompted flag is read.
            val status = if ((context.notificationManager as NotificationManagerCompat).areNotificationsEnabled()) {
                PermissionStatus.GRANTED
            } else {
                when (sdkVersion) {
                    SdkVersion.VERSION_33, SdkVersion.VERSION_33_3 -> {
                        // Until the user has been prompted the status is still undetermined.
                        if (delegate.preferences.getBoolean("NotificationsPermissionDelegate.prompted", false)) {
                            PermissionStatus.DENIED
                        } else {
                            PermissionStatus.NOT_DETERMINED
                        }
                    }
                    else -> PermissionStatus.DENIED
                }
            }
            continuation.resume(status)
        })
    }
}
