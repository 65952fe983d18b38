/*
 * Receives activity lifecycle events for ForegroundTracker, updates its state, and forwards every
 * event to the registered callbacks. Started and stopped events keep a count of started
 * activities. The first start sets the tracker to foreground and notifies listeners with the
 * current time. The last stop does not act at once; it schedules the tracker's stop runnable 200
 * ms later. Resume and pause keep the tracker's activity list current.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle

class LifecycleDispatcher(val tracker: ForegroundTracker) : ActivityLifecycleListener {
    val callbacks = ArrayList<ActivityLifecycleListener>()

    fun dispatchPaused(activity: Activity) {
        // Iterating over a copy lets a callback register or unregister callbacks without a
        // concurrent-modification failure.
        for (callback in ArrayList(callbacks)) {
            callback.onActivityPaused(activity)
        }
    }

    fun dispatchResumed(activity: Activity) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivityResumed(activity)
        }
    }

    fun dispatchStarted(activity: Activity) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivityStarted(activity)
        }
    }

    fun dispatchStopped(activity: Activity) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivityStopped(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, p1: Bundle?) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivityCreated(activity, p1)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivityDestroyed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        tracker.activities.remove(activity)
        dispatchPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        tracker.activities.add(activity)
        dispatchResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle?) {
        for (callback in ArrayList(callbacks)) {
            callback.onActivitySaveInstanceState(activity, p1)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val tracker = this.tracker
        // Once the pending stop is cancelled, isForeground is still true, so a stop followed by a
        // quick start sends no new foreground notification.
        tracker.handler.removeCallbacks(tracker.stopRunnable)
        tracker.startedCount++
        if (!tracker.isForeground) {
            tracker.isForeground = true
            tracker.foregroundState.compareAndUpdate(null, true)
            val currentTimeMillis = System.currentTimeMillis()
            tracker.listeners.notifyForeground(currentTimeMillis)
        }
        dispatchStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        val tracker = this.tracker
        // This guard keeps the count at zero or above if a stop arrives without a matching start.
        if (tracker.startedCount > 0) {
            tracker.startedCount--
        }
        // Deferred so that an activity started within 200 ms cancels the pending runnable.
        if (tracker.startedCount == 0 && tracker.isForeground) {
            // Records when the deferred stop is due; for example, a stop at 1000 ms gives 1200.
            tracker.stopTimestamp = System.currentTimeMillis() + 200L
            tracker.handler.postDelayed(tracker.stopRunnable, 200L)
        }
        dispatchStopped(activity)
    }
}
