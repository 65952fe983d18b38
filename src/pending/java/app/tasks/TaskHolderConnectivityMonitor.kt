/*
 * Tracks whether a default network exists by registering a ConnectivityCallback with the
 * ConnectivityManager that the supplier yields. registerNetworkMonitor seeds flag from the active
 * network before registering, and unregisterNetworkMonitor removes the same callback.
 * getNetworkAvailability reads flag while holding the listener's monitor.
 */
package app.tasks

import android.net.ConnectivityManager
import android.util.Log
import connectivity.ConnectivityCallback
import http.HttpOutput
import monitor.ConnectivityListener
import monitor.NetworkMonitor
import supply.ServiceSupplier

// Left out of the build: TaskHolder's connectivity-monitor role (kind 10: Glide's internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(n: ServiceSupplier<*>, k: ConnectivityListener) {
        kind = 10
        // There is one callback per holder, so unregistering removes exactly what was registered.
        third = ConnectivityCallback(this, 1)
        second = n
        first = k
    }

    fun getNetworkAvailability(): Boolean {
        return synchronized(first!!) { flag }
    }

    override fun registerNetworkMonitor(): Boolean {
        val supplier = second as ServiceSupplier<*>
        // Check if network is currently available.
        flag = (supplier.get() as ConnectivityManager).activeNetwork != null
        // A RuntimeException from registration is reported as false instead of thrown; flag keeps
        // its seeded value either way.
        try {
            (supplier.get() as ConnectivityManager)
                .registerDefaultNetworkCallback(third as ConnectivityCallback)
            return true
        } catch (e: RuntimeException) {
            if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e)
            }
            return false
        }
    }

    override fun unregisterNetworkMonitor() {
        ((second as ServiceSupplier<*>).get() as ConnectivityManager)
            .unregisterNetworkCallback(third as ConnectivityCallback)
    }
}
