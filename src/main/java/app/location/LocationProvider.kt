/*
 * Supplies a location from several sources and keeps weakly held location handlers. When
 * permission exists and updates were requested or networking is enabled, the location getter asks
 * the fused client for its last location and falls back to the in-memory value, then the stored
 * preferences, then the configuration default. The setter updates the in-memory value and persists
 * the coordinates. requestLocation asks for a fresh fix and falls back to the getter otherwise.
 * Getter, setter, requestLocation and the callback methods all lock on this instance.
 */
package app.location

import timber.log.Timber

import app.config.ConfigStore
import app.config.LocationHandler
import app.config.PermissionRequestCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Tasks
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Provides a way to get the users last known location and keeps registered location callbacks.
 */
class LocationProvider(
    context: Context,
    val displayableCache: ConfigStore,
    private val preferences: AppPreferences,
    private val networkEnabled: Boolean,
    private val permissionUtils: PermissionHelper
) {

    //region Local vars

    private val locationClient: Lazy<FusedLocationProviderClient> = lazy { LocationServices.getFusedLocationProviderClient(context) }

    /**
     * Handlers are held weakly; addCallback and removeCallback both skip cleared references, so
     * those entries stay in the list, and copy-on-write lets iteration continue while entries are
     * added or removed.
     */
    val callbacks: CopyOnWriteArrayList<WeakReference<LocationHandler>> =
        CopyOnWriteArrayList()
    /**
     * Together with networkEnabled, decides whether the fused client is queried at all in the
     * location getter and requestLocation.
     */
    var updatesRequested = false
    /**
     * First fallback in the getter; only the setter writes it.
     */
    private var cachedLocation: Location? = null
    /**
     * Replaced by every requestLocation call that reaches the client; earlier sources are not
     * cancelled here.
     */
    private var currentRequest: CancellationTokenSource? = null
    //endregion

    /**
     * Current location - null if not yet known
     */
    @get:Synchronized
    @set:Synchronized
    var location: Location?
        get() {
            // Same gate as requestLocation; when it fails, only cached, stored or default values
            // are returned.
            if (permissionUtils.hasLocationPermission() && (updatesRequested || networkEnabled)) {
                try {
                    val result = locationClient.value.lastLocation
                    // The task's result is not read in this getter; it reaches the provider only
                    // through this listener.
                    result.addOnSuccessListener(PermissionRequestCallback(this, 5))

                    // If not the main thread, wait for the result to have something to return
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        // Blocks for up to one second while holding the instance lock, so other
                        // synchronized calls wait; on the main thread nothing waits and the cached
                        // value is returned at once.
                        Tasks.await(result, 1, TimeUnit.SECONDS)
                    }
                } catch (e: TimeoutException) {
                    Timber.e(e, "Timed out waiting for last location")
                } catch (e: Exception) {
                    Timber.e(e, "General exception when waiting for last location")
                }
            }

            // With no in-memory value, no stored location and a configuration present, the
            // configuration's defaultLocation is returned; if there is no configuration either,
            // the result is null.
            var localLocation = cachedLocation
            if (localLocation == null) {
                localLocation = preferences.lastKnownLocation
                if (localLocation == null && displayableCache.hasConfiguration()) {
                    localLocation = displayableCache.configuration.defaultLocation
                }
            }

            return localLocation
        }
        set(location1) {
            // Setting null clears only the in-memory value, so the getter then returns the stored
            // coordinates.
            cachedLocation = location1
            if (location1 != null) {
                val editor = preferences.sharedPreferences.edit()
                // Float spacing near 52 degrees is about 4e-6 degrees, under half a meter, so the
                // stored copy is slightly coarser.
                editor.putFloat(AppPreferences.LAST_KNOWN_LOCATION_LAT, location1.latitude.toFloat())
                editor.putFloat(AppPreferences.LAST_KNOWN_LOCATION_LON, location1.longitude.toFloat())
                // apply writes the preferences asynchronously.
                editor.apply()
            }
        }

    //region Public methods

    /**
     * Add a location updates callback to the provider
     *
     * @param callback to add
     */
    @Synchronized
    fun addCallback(callback: LocationHandler) {
        // Matching uses equals, so adding an equal handler twice keeps a single entry.
        for (listenerRef in callbacks) {
            val listener = listenerRef.get()
            if (listener != null && listener == callback) {
                return
            }
        }
        callbacks.add(WeakReference(callback))
    }

    /**
     * Remove a location updates callback from the provider
     *
     * @param callback to remove
     */
    @Synchronized
    fun removeCallback(callback: LocationHandler) {
        // Only the first matching reference is removed.
        var removal: WeakReference<LocationHandler>? = null
        for (listenerRef in callbacks) {
            val listener = listenerRef.get()
            if (listener != null && listener == callback) {
                removal = listenerRef
                break
            }
        }

        removal?.let {
            callbacks.remove(it)
        }
    }

    /**
     * Request the current location once, the completion will be called when the location has been
     * returned. If location access isn't available, the last known location, if any, is passed to
     * it instead.
     *
     * @param completion to receive the location
     */
    @Synchronized
    fun requestLocation(completion: (Location?) -> Unit) {
        try {
            if (permissionUtils.hasLocationPermission() && (updatesRequested || networkEnabled)) {
                val request = CancellationTokenSource()

                // A cached fix up to 10000 ms old is accepted, and the request sets no time limit.
                val currentLocationOptions =
                    CurrentLocationRequest.Builder().setMaxUpdateAgeMillis(10000L).setGranularity(0).setPriority(100).setDurationMillis(Long.MAX_VALUE).build()
                val currentResult =
                    locationClient.value
                        .getCurrentLocation(currentLocationOptions, request.token)
                currentRequest = request
                currentResult.addOnSuccessListener(PermissionRequestCallback(completion, 4))
                // A failed lookup completes with null.
                currentResult.addOnFailureListener { e ->
                    Timber.e(e, "Failed to get current location")
                    completion(null)
                }
            } else {
                // The getter's gate is false here too, so it reads only stored values; if all are
                // null, completion is never called.
                val lastLocation = location
                if (lastLocation != null) {
                    completion(lastLocation)
                }
            }
        } catch (ex: Exception) {
            // Any exception while building or starting the request completes with null.
            Timber.e("Exception when requesting location updates")
            completion(null)
        }
    }
}
