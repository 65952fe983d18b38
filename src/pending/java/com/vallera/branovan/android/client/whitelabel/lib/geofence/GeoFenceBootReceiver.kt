package com.vallera.branovan.android.client.whitelabel.lib.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import xd.d_2

open class GeoFenceBootReceiver : BroadcastReceiver() {
    /**
     * This method is final, so subclasses cannot change the boot handling.
     */
    final override fun onReceive(context: Context?, intent: Intent?) {
        d_2.a.b("BOOT RECEIVER CALLED")
        if (context == null) {
            d_2.a.b( "Context missing, cannot handle boot event")
            return
        }

        if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            val backgroundLocationEnabled = context.resources?.getBoolean(R.bool.location_background_enabled)

            d_2.a.b("Background location: %s", backgroundLocationEnabled)
            if (backgroundLocationEnabled == true) {
                d_2.a.b("Processing fences now")

                val application = context.applicationContext as WhiteLabelApplication
                val isAndroid11OrNewer = AppVersionUtils.isAndroid11OrNewer()

                if (!application.resources.getBoolean(R.bool.location_background_enabled)) {
                    d_2.a.b("Ignoring work request as background location disallowed in build")
                } else if (isAndroid11OrNewer && !(if (AppVersionUtils.sdkInt >= 29) {
                            i1.h_2.checkSelfPermission(application, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED
                        } else {
                            i1.h_2.checkSelfPermission(application, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
                                    i1.h_2.checkSelfPermission(application, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        })) {
                    d_2.a.b("Ignoring work request as running on Android 11 and missing background location permissions granted by user")
                } else {
                    // Wait briefly so the fences can be restored before the receiver finishes.
                    val latch = CountDownLatch(1)
                    application.registerFenceLocations {
                        latch.countDown()
                    }
                    try {
                        // await gives up after 5 seconds and its result is ignored, so the
                        // receiver returns whether or not the callback ran. An interrupt is logged
                        // and not rethrown.
                        latch.await(5L, TimeUnit.SECONDS)
                    } catch (e: InterruptedException) {
                        d_2.a.d(e, "Interrupted while waiting for geofence latch")
                    }
                }
            } else {
                d_2.a.b("Boot handling ignored, background location not enabled")
            }
        } else {
            d_2.a.b("Unhandled intent with action: %s", intent?.action)
        }
        // This is logged on every path, including ignored intents and skipped restores.
        d_2.a.b("Boot receiver done restoring fences")
    }
}
