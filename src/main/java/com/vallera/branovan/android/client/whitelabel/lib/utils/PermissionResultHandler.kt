/*
 * Turns the yes/no result of a permission dialog into the next step of a chain of permission
 * prompts, with the step picked by job. Job 0 deals with notification permission, job 1 starts
 * push and then asks for Bluetooth scanning, and job 2 restarts beacon work and then weighs
 * background location. Any other job only reacts to a declined result by offering to turn on
 * Bluetooth. Each path ends in one of three ways: it requests the permission through
 * PermissionHelper with a BooleanCallbackWrapper, it shows a rationale alert through
 * params.navigator, or it calls one of the handler callbacks in params. The class keeps no state
 * of its own beyond params and job.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Message
import androidx.core.app.ActivityCompat
import app.actions.ActionDispatcher
import com.vallera.branovan.android.client.whitelabel.lib.R
import permission.Params

/**
 * A class used to handle the result of a permission dialog.
 */
internal class PermissionResultHandler(private val params: Params,
        private val job: Int) : (Boolean) -> Unit {

    /**
     * Processes the result depending on the type of job.
     *
     * @param result Is true when the permission result is granted and false when it's declined.
     */
    override fun invoke(result: Boolean) {
        when (job) {
            0 -> {
                if (result) {
                    params.application.setupPushNotifications()
                    // A granted result brings the push state up to date. A declined one skips
                    // it, but the notification step still runs.
                }
                // The prompt is only needed on Android 13 or later when POST_NOTIFICATIONS is
                // missing; in every other case notificationHandler gets true at once.
                // permissionChecker is force-unwrapped, so a null checker throws here.
                if (AppVersionUtils.isAtLeastAndroid13() && !params.application.permissionChecker!!.hasPermission(
                        Manifest.permission.POST_NOTIFICATIONS)) {
                    val mainActivity = params.activity
                    // The rationale check is true when the user has denied the permission before
                    // without blocking further prompts, so a short explanation goes first.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            mainActivity, Manifest.permission.POST_NOTIFICATIONS)) {
                        val title = String.format(
                            AppUtils.getThemeString(params.application,
                                R.string.permission_notifications_rationale_title))
                        // An empty themed title skips the dialog and requests the permission at
                        // once, wrapping the handler with 0. The path with no rationale below
                        // wraps it with 1.
                        if (title.isEmpty()) {
                            PermissionHelper.requestPermissions(
                                mainActivity.activityResultRegistry, BooleanCallbackWrapper(params.notificationHandler, 0),
                                Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            val desc = AppUtils.getThemeString(
                                params.application,
                                R.string.permission_notifications_rationale_desc)
                            val okBtn = AppUtils.getThemeString(
                                params.application,
                                R.string.permission_notifications_rationale_ok)
                            // The alert's action is an ActionDispatcher built from params and
                            // notificationHandler, so the permission request happens from the
                            // dialog rather than here.
                            params.navigator.showAlert(
                                ActionDispatcher(4, params, params.notificationHandler),
                                title, desc, okBtn, true, true, 7)
                        }
                    } else {
                        PermissionHelper.requestPermissions(
                            mainActivity.activityResultRegistry, BooleanCallbackWrapper(params.notificationHandler, 1),
                            Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else
                    params.notificationHandler(true)
            }
            1 -> {
                // The result is only logged, and initPush runs whether or not notifications were
                // granted.
                Timber.d("Post notifications granted: %s", result)
                params.application.initPush()
                // A missing beaconUuid key reads as null. A null or empty value ends the step with
                // bluetoothHandler(false), and no Bluetooth prompt is shown.
                val beaconUuid = params.application.dataStore!!.configuration.configuration.getString("beaconUuid", null)
                val handler = params.bluetoothHandler
                if (beaconUuid.isNullOrEmpty()) {
                    handler(false)
                } else {
                    val permissionChecker = params.application.permissionChecker!!
                    // BLUETOOTH_SCAN is a runtime permission only from API 31 (S) onward, so older
                    // devices go straight to handler(true).
                    if (AppVersionUtils.sdkVersion >= Build.VERSION_CODES.S && !permissionChecker.hasPermission(
                            Manifest.permission.BLUETOOTH_SCAN)) {
                        val mainActivity = params.activity
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                mainActivity, Manifest.permission.BLUETOOTH_SCAN)) {
                            // Should show rationale
                            val title =
                                AppUtils.getThemeString(params.application, R.string.permission_BLE_rationale_title)
                            // Android 11 and later supply the system label for the background
                            // option, which is put into the description. Older versions put in an
                            // empty string.
                            val backgroundAppName = if (AppVersionUtils.isAtLeastAndroid11()) params.application.packageManager.backgroundPermissionOptionLabel.toString() else ""
                            val desc = String.format(AppUtils.getThemeString(
                                params.application,
                                R.string.permission_BLE_rationale_desc), backgroundAppName)
                            val okBtn = AppUtils.getThemeString(
                                params.application,
                                R.string.permission_BLE_rationale_ok)
                            // As with notifications, the Bluetooth request is left to the alert's
                            // ActionDispatcher, which carries bluetoothHandler.
                            params.navigator.showAlert(
                                ActionDispatcher(5, params, params.bluetoothHandler),
                                title, desc, okBtn, true, false, 6)
                        } else {
                            PermissionHelper.requestPermissions(
                                mainActivity.activityResultRegistry, BooleanCallbackWrapper(params.bluetoothHandler, 1),
                                Manifest.permission.BLUETOOTH_SCAN)
                        }
                    } else {
                        // Permissions already granted or API < 31
                        handler(true)
                    }
                }
            }
            2 -> {
                if (result) {
                    val beaconService = params.application.beaconService
                    // When the result is granted and a beacon service with a handler exists,
                    // pending messages with what 1 are removed before a new one is sent, so only
                    // one such message is queued.
                    beaconService?.handler?.let { beaconHandler ->
                        beaconHandler.removeMessages(1)
                        beaconHandler.sendMessage(
                            Message.obtain(beaconHandler, 1))
                    }
                }
                val handler = params.locationHandler
                // Check if background location permission is needed
                if (AppVersionUtils.isAtLeastAndroid11() && params.application.resources.getBoolean(R.bool.useGeoLocation) && params.application.dataStore!!.configuration.configuration.getInt("locationRadius", 0) > 0) {
                    // This block is reached only on Android 11 or later, with the useGeoLocation
                    // resource set and a locationRadius above 0. A missing key reads as 0, so
                    // location handling is skipped.
                    val permissionChecker = params.application.permissionChecker!!
                    val needsBackgroundPermission = if (AppVersionUtils.sdkVersion >= Build.VERSION_CODES.Q) {
                        !permissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    } else {
                        // Below API level 29 there is no background location permission,
                        // so the location permission is checked instead
                        !permissionChecker.hasLocationPermission()
                    }

                    // When no background permission is needed, control falls through to
                    // handler(false).
                    if (needsBackgroundPermission) {
                        val mainActivity = params.activity
                        // Below API 29 the rationale check is skipped, so that case also ends in
                        // handler(false).
                        if (AppVersionUtils.sdkVersion >= Build.VERSION_CODES.Q && ActivityCompat.shouldShowRequestPermissionRationale(
                                mainActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            // If rationale is required, show a prompt only for first time
                            val preferences = params.application.preferences!!
                            // The flag defaults to false, so the rationale alert is shown only
                            // once. After it is stored as true, later calls go on to
                            // handler(false).
                            if (!preferences.sharedPreferences.getBoolean(AppPreferences.HAS_SHOWN_BACKGROUND_LOCATION_PERMISSIONS_RATIONALE_FIRST_TIME, false)) {
                                val title = AppUtils.getThemeString(params.application, R.string.background_location_rationale_title)
                                val backgroundAppName = if (AppVersionUtils.isAtLeastAndroid11()) params.application.packageManager.backgroundPermissionOptionLabel.toString() else ""
                                val desc = String.format(AppUtils.getThemeString(params.application, R.string.background_location_rationale_desc), backgroundAppName)
                                val okBtn = AppUtils.getThemeString(params.application, R.string.background_location_rationale_ok)
                                // The alert's action is a LocationPermissionHandler built from
                                // params. The handler is not waited on, because handler(true)
                                // follows straight after the alert is shown.
                                params.navigator.showAlert(
                                    LocationPermissionHandler(params),
                                    title, desc, okBtn, true, true, 6)
                                // The flag is stored with apply, so it is written in the
                                // background, but it is visible to later reads in this process at
                                // once.
                                params.application.preferences!!.sharedPreferences.edit().putBoolean(AppPreferences.HAS_SHOWN_BACKGROUND_LOCATION_PERMISSIONS_RATIONALE_FIRST_TIME, true).apply()
                                handler(true)
                                // The handler has had its answer; it must not also get false below.
                                return
                            }
                        }
                    }
                }
                // Every path of job 2 ends here, except the first-time rationale path, which
                // returns early.
                handler(false)
            }
            else -> {
                // A granted result does nothing for this job. Only a declined one leads to a
                // Bluetooth snackbar.
                if (!result) {
                    val bluetoothEnabled = params.bluetoothEnabledSupplier()
                    val mainActivity = params.activity
                    val application: Context = params.application
                    // When the supplier reports Bluetooth as off, the snackbar's action is
                    // ViewActionClickListener with 1. The other branch below uses 0.
                    if (!bluetoothEnabled) {
                        val root = mainActivity.coordinatorLayout
                        DisplayUtils.showSnackbar(AppUtils.getThemeString(application, R.string.enable_bluetooth_title),
                            root, duration = 0,
                            actionText = AppUtils.getThemeString(application, R.string.enable_bluetooth_message),
                            clickListener = ViewActionClickListener(params, 1))
                    } else {
                        // If the system service is missing or is not a BluetoothManager, the as?
                        // cast gives null, so the adapter is null and nothing is shown.
                        val bluetoothAdapter = (application.getSystemService(
                            Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                        // A null adapter means the device has no Bluetooth, and an adapter that is
                        // already on needs no prompt. Both cases end without a snackbar.
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                            // If Bluetooth is not enabled, prompt the user to enable it
                            val title = AppUtils.getThemeString(application, R.string.no_bluetooth_detected)
                            val message = AppUtils.getThemeString(application, R.string.enable_bluetooth_message)
                            val root = mainActivity.coordinatorLayout
                            DisplayUtils.showSnackbar(title, root, duration = 0,
                                actionText = message,
                                clickListener = ViewActionClickListener(params, 0))
                        }
                    }
                }
            }
        }
    }
}
