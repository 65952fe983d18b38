/*
 * Holds the shared foreground state that LifecycleDispatcher changes: a count of started
 * activities, a foreground flag mirrored into an observable, the list of resumed activities, and a
 * delayed stop runnable. The registration methods lock the list they change.
 */
package app.lifecycle

import app.actions.RunnableAction
import android.app.Activity
import android.os.Handler
import android.os.Looper
import observable.observableValueOf
import state.ListenerRegistry

class ForegroundTracker {
    var startedCount = 0
    var stopTimestamp: Long = 0
    var isForeground = false
    val foregroundState = observableValueOf(false)
    /**
     * This handler runs on the main looper, so the stop runnable posted to it runs on the main
     * thread and a later start can cancel it here.
     */
    val handler = Handler(Looper.getMainLooper())
    val stopRunnable = RunnableAction(this, 23)
    val activities = ArrayList<Activity>()
    val listeners = ListenerRegistry()
    val dispatcher = LifecycleDispatcher(this)

    fun addActivityCallbacks(callbacks: ActivityLifecycleHandler) {
        synchronized(dispatcher.callbacks) {
            dispatcher.callbacks.add(callbacks)
        }
    }

    fun addForegroundListener(listener: ForegroundListener) {
        synchronized(listeners.items) {
            listeners.items.add(listener)
        }
    }

    companion object {
        var instance: ForegroundTracker? = null
    }

    fun removeActivityCallbacks(callbacks: ActivityLifecycleListener) {
        synchronized(dispatcher.callbacks) {
            dispatcher.callbacks.remove(callbacks)
        }
    }
}
