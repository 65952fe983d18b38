/*
 * Sets up the marker-manager role (kind 4), which routes map marker callbacks to the group that
 * owns each marker. secondary maps each marker to its MarkerGroup. Each click, long-click and
 * info-window callback looks the marker up and forwards it to that group's listener or adapter,
 * returning false or null when the marker has no group or the group lacks the handler. The
 * constructor stores the map and posts a DeferredTask to the main looper, so that task runs on the
 * main thread only after construction has finished. removeListener detaches a marker from its
 * group and removes it from the map.
 */
package app.push

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.view.View
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import mapmodel.MapMarker
import markers.MarkerGroup
import notifications.PushNotificationProvider
import providers.ObjectProvider
import remote.RemoteFailure
import tasks.DeferredTask
import java.util.HashMap

// Left out of the build: PushHandler's marker-manager role (kind 4: android-maps-utils' MarkerManager internals); nothing in the app reaches it.
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    constructor(map: MapHandle) {
        kind = 4
        HashMap<Any, Any>()
        secondary = HashMap<Any, Any>()
        primary = map
        // Posting rather than running directly defers the task to a later pass of the main loop,
        // even when the constructor itself runs on the main thread.
        Handler(Looper.getMainLooper()).post(DeferredTask(this, 6))
    }

    override fun onInfoWindowClick(marker: MapMarker) {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.infoWindowClickListener
            if (listener != null) {
                listener.onInfoWindowClick(marker)
            }
        }
    }

    override fun onMarkerClick(marker: MapMarker): Boolean {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.markerClickListener
            if (listener != null) {
                return listener.onMarkerClick(marker)
            }
        }
        // False is returned when the marker has no group or the group has no click listener.
        return false
    }

    override fun onInfoWindowLongClick(marker: MapMarker) {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.infoWindowLongClickListener
            if (listener != null) {
                listener.onInfoWindowLongClick(marker)
            }
        }
    }

    override fun getInfoWindow(marker: MapMarker): View? {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val adapter = group.infoWindowAdapter
            if (adapter != null) {
                return adapter.getInfoWindow(marker)
            }
        }
        // Null is returned when the marker has no group or the group has no adapter;
        // getInfoContents below follows the same rule.
        return null
    }

    override fun getInfoContents(marker: MapMarker): View? {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val adapter = group.infoWindowAdapter
            if (adapter != null) {
                return adapter.getInfoContents(marker)
            }
        }
        return null
    }

    fun removeListener(listener: Any) {
        // The marker is removed from the map owned by the group's manager, which need not be this
        // instance. That step and the map removal happen only if the group's marker collection
        // actually held the marker.
        val wrapper = (secondary as HashMap<Any?, Any?>)[listener] as MarkerGroup?
        // Only markers that belong to a group are detached and removed from the map.
        if (wrapper != null && wrapper.markers.remove(listener)) {
            (wrapper.manager.secondary as HashMap<Any?, Any?>).remove(listener)
            val jobs = listener as MapMarker
            try {
                jobs.delegate.remove()
            } catch (e: RemoteException) {
                // A RemoteException from the remove call is rethrown wrapped in RemoteFailure.
                throw RemoteFailure(e)
            }
        }
    }
}
