package app.tasks

import android.content.SharedPreferences
import android.content.pm.PackageManager
import app.flags.FlagHandler
import com.google.firebase.messaging.FirebaseMessaging
import eventbus.EventBus
import events.EventSubscriber
import http.HttpOutput
import monitor.NetworkMonitor

// Left out of the build: TaskHolder's auto-init role (kind 6: Firebase Messaging internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    /**
     * Kind 6: flag marks that the auto-init setting has been resolved. second holds that setting,
     * or null when none is set explicitly.
     */
    constructor(k: FirebaseMessaging, p: EventSubscriber) {
        kind = 6
        third = k
        first = p
    }

    /**
     * Synchronized together with flag, so the override is read and the subscription made only
     * once.
     */
    @Synchronized
    fun ensureAutoInit() {
        if (flag) {
            return
        }

        // Read an explicit auto-init setting from preferences or manifest metadata.
        second = readAutoInitFlag()

        // No explicit setting: subscribe for changes.
        if (second == null) {
            val bus = first as EventBus
            bus.subscribe(bus.executor, FlagHandler(4))
        }

        flag = true
    }

    @Synchronized
    fun isAutoInitEnabled(): Boolean {
        ensureAutoInit()
        // A null override falls back to the app's data collection default.
        return second as Boolean? ?: (third as FirebaseMessaging).a.isDataCollectionDefaultEnabled()
    }

    fun readAutoInitFlag(): Boolean? {
        val app = (third as FirebaseMessaging).a
        app.checkNotDeleted()
        val context = app.applicationContext

        // Check to see if the app preferences contain an override of the auto-init mode.
        val prefs: SharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0)
        // A preference value takes precedence over manifest metadata.
        if (prefs.contains("auto_init")) {
            return prefs.getBoolean("auto_init", false)
        }

        // Check to see if the package manager defines an override of the auto-init mode.
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                if (applicationInfo != null && applicationInfo.metaData != null &&
                    applicationInfo.metaData.containsKey("firebase_messaging_auto_init_enabled")
                ) {
                    return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled")
                }
            }
        } catch (unused: PackageManager.NameNotFoundException) {
        }

        // No override to auto-init mode has been set.
        return null
    }
}
