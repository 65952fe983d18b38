/*
 * On a boot-completed broadcast, restores geofence monitoring when the build enables background
 * location. On Android 11 or newer, it also needs the user's location permission. It then starts a
 * site search through the application, passing an ActionDispatcher that holds a one-count latch.
 * It blocks the receiver for up to five seconds on that latch. Any other action, or a missing
 * flag, is only logged.
 */
package com.vallera.branovan.android.client.whitelabel.lib.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import androidx.core.content.ContextCompat
import app.actions.ActionDispatcher

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import timber.log.Timber

open class GeoFenceBootReceiver : BroadcastReceiver() {
    /**
     * Declared final, so subclasses cannot change this handling; both arguments may be null and
     * are checked before use.
     */
    final override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("BOOT RECEIVER CALLED")
        if (context == null) {
            Timber.d( "Context missing, cannot handle boot event")
            return
        }

        if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            // Resources may be null here, so the flag is a nullable Boolean and only an explicit
            // true goes on.
            val backgroundLocationEnabled = context.resources?.getBoolean(R.bool.location_background_enabled)

            Timber.d("Background location: %s", backgroundLocationEnabled)
            if (backgroundLocationEnabled == true) {
                Timber.d("Processing fences now")

                // The cast throws if the application context is not a WhiteLabelApplication.
                val application = context.applicationContext as WhiteLabelApplication
                val isAndroid11OrNewer = AppVersionUtils.isAtLeastAndroid11()

                if (!application.resources.getBoolean(R.bool.location_background_enabled)) {
                    Timber.d("Ignoring work request as background location disallowed in build")
                } else if (isAndroid11OrNewer && !(if (AppVersionUtils.sdkVersion >= 29) {
                            ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED
                        } else {
                            ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(application, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        })) {
                    Timber.d("Ignoring work request as running on Android 11 and missing background location permissions granted by user")
                } else {
                    // Wait briefly so the fences can be restored before the receiver finishes: the
                    // sites are searched, then monitored, and the latch is released.
                    val latch = CountDownLatch(1)
                    application.searchSites(ActionDispatcher(1, application, latch))
                    try {
                        // The false result on timeout is ignored, so after five seconds the
                        // receiver finishes whether or not the search has finished.
                        latch.await(5L, TimeUnit.SECONDS)
                    } catch (e: InterruptedException) {
                        // After logging, the method still falls through to the final log line and
                        // returns.
                        Timber.e(e, "Interrupted while waiting for geofence latch")
                    }
                }
            } else {
                Timber.d("Boot handling ignored, background location not enabled")
            }
        } else {
            // A null intent logs its action as null.
            Timber.d("Unhandled intent with action: %s", intent?.action)
        }
        // Logged on every path except a missing context, including the paths where nothing was
        // restored.
        Timber.d("Boot receiver done restoring fences")
    }
}
