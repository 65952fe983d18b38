package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import java.util.UUID

/**
 * Helper class used for checking the state of app permissions. [kind] tells who made it (0 the
 * application, 1 the channel manager); the checks are the same for every kind.
 */
class PermissionHelper(private val app: WhiteLabelApplication, val kind: Int) {
    /**
     * Checks whether given permission is granted
     *
     * @param permissionName name of permission to check
     * @return `true` if the permission is granted, `false` otherwise
     */
    fun hasPermission(permissionName: String): Boolean {
        val permissionState = ContextCompat.checkSelfPermission(app, permissionName)
        // Any state other than PERMISSION_GRANTED gives false.
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Check whether the user has granted location permission(s)
     * @see Manifest.permission.ACCESS_COARSE_LOCATION
     * @see Manifest.permission.ACCESS_FINE_LOCATION
     *
     * @return `true` if any of the above permission is accepted, `false` otherwise
     */
    fun hasLocationPermission(): Boolean {
        // Either permission suffices, so coarse location alone returns true.
        return (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION
        ) || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    companion object {
        /**
         * Asynchronously requests a permission from the platform.
         *
         * @param registry The result registry calling the permission request
         * @param callback A callback for receiving the request result
         * @param permissions The set of permissions to request. If empty, the callback gets `true` at once.
         */
        @JvmStatic
        fun requestPermissions(
            registry: ActivityResultRegistry,
            callback: BooleanCallback,
            vararg permissions: String?
        ) {
            val contract = ActivityResultContracts.RequestMultiplePermissions()
            // With no permissions the callback runs synchronously and nothing is registered or
            // launched.
            if (permissions.isEmpty()) {
                callback.onResult(true)
                return
            }

            // The random UUID makes every call register a fresh key, even for the same permission.
            // Null entries are dropped before launch, though a null first entry still appears as
            // "null" in the key.
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = registry.register(
                String.format("%s-%s", permissions[0], UUID.randomUUID()),
                contract
            ) { result ->
                launcher?.unregister()
                callback.onResult(!result.containsValue(false))
            }
            launcher.launch(permissions.filterNotNull().toTypedArray())
        }
    }
}
