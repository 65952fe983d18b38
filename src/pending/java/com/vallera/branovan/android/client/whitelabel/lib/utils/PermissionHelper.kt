package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.Manifest
import android.content.pm.PackageManager
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import compat.PermissionCompat
import results.ResultRegistry
import java.util.UUID

/**
 * Helper class used for checking the state of app permissions
 */
class PermissionHelper internal constructor(private val app: WhiteLabelApplication) {
    /**
     * Checks whether given permission is granted
     *
     * @param permissionName name of permission to check
     * @return `true` if the permission is granted, `false` otherwise
     */
    private fun hasPermission(permissionName: String): Boolean {
        val permissionState = PermissionCompat.checkSelfPermission(app, permissionName)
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
            registry: ResultRegistry,
            callback: BooleanCallback,
            vararg permissions: String?
        ) {
            val contract = androidx.fragment.app.X_2(2)
            // With no permissions the callback runs synchronously and nothing is registered or
            // launched.
            if (permissions.isEmpty()) {
                callback.onResult(true)
                return
            }

            // The random UUID makes every call register a fresh key, even for the same permission.
            // Null entries are dropped before launch, though a null first entry still appears as
            // "null" in the key.
            registry.register(
                String.format("%s-%s", permissions[0], UUID.randomUUID()),
                contract
            ) { result: Map<String?, Boolean?> ->
                callback.onResult(result.containsValue(false))
            }.launch(permissions.filterNotNull().toTypedArray())
        }
    }
}
