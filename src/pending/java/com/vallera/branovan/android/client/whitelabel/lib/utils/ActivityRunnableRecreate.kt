/*
 * A Runnable that recreates its activity unless the activity is finishing. From API 28 it calls
 * recreate directly. Below that, when the reflected members held in h1.h_2 are present, it
 * registers h1.g_2 lifecycle callbacks and posts one task to g before recreating and another
 * afterwards. On API 26 and 27 it invokes the reflected method f on the app thread instead of
 * calling recreate. Missing reflection, null fields or any throwable end in a plain recreate.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.Activity
import android.os.Build

// Left out of the build: the inlined copy of AndroidX's ActivityRecreator in ActivityRunnable's recreate branch; the build calls ActivityCompat.recreate instead.
class ActivityRunnable(val activity: Activity, val mode: Int) : Runnable {

    override fun run() {
        val activity = activity
        // Every mode takes the same branch, since this when has only an else.
        when (mode) {
            else -> if (!activity.isFinishing) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.recreate()
                } else {
                    // On API 26 and 27, the reflected h1.h_2.f call replaces recreate, so that
                    // path also needs f to be present.
                    val attachBaseContextHacked = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ||
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                    val attachBaseContextReflectionOK = h1.h_2.f != null
                    // The reflected path runs only when at least one of h1.h_2.e or h1.h_2.d was
                    // found, and, on API 26 or 27, f was found too.
                    if ((!attachBaseContextHacked || attachBaseContextReflectionOK) &&
                        (h1.h_2.e != null || h1.h_2.d != null)
                    ) {
                        try {
                            // base and appThread are read reflectively from the activity; if
                            // either is null, control falls through to the plain recreate at the
                            // end.
                            val base = h1.h_2.c.get(activity)
                            val appThread = h1.h_2.b.get(activity)
                            if (base != null && appThread != null) {
                                val application = activity.application
                                val callbacks =
                                    h1.g_2(
                                        activity,
                                    )
                                // The callbacks are registered before the first task is posted;
                                // that task receives the callbacks and base.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                h1.h_2.g.post(l7.a_2(26, callbacks, base))
                                try {
                                    if (attachBaseContextHacked) {
                                        h1.h_2.f!!.invoke(
                                            appThread,
                                            base,
                                            null,
                                            null,
                                            0,
                                            java.lang.Boolean.FALSE,
                                            null,
                                            null,
                                            java.lang.Boolean.FALSE,
                                            java.lang.Boolean.FALSE,
                                        )
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    // Sitting in finally, this post of application and callbacks
                                    // happens even when invoke or recreate throws.
                                    h1.h_2.g.post(l7.a_2(27, application, callbacks))
                                }
                                // The return skips the plain recreate. If the code above throws,
                                // the catch below leads to a second, plain recreate instead.
                                return
                            }
                        } catch (e: Throwable) {
                            // falls back to a plain recreate below
                        }
                    }
                    activity.recreate()
                }
            }
        }
    }
}
