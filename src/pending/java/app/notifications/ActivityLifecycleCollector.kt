/*
 * Turns activity-resumed callbacks into a Flow, and each collection registers a fresh listener
 * with the tracker.
 */
package app.notifications

import android.app.Activity
import app.lifecycle.CancelRemover
import app.lifecycle.ForegroundTracker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class ActivityLifecycleCollector(private val registry: ForegroundTracker) {

    /** Emits each resumed activity while the flow is collected. */
    fun collect(): Flow<Activity> = callbackFlow {
        val listener = ActivityResumedListener(this)

        registry.addActivityCallbacks(listener)
        // awaitClose suspends until the collector cancels or the channel closes, and then runs the
        // given block.
        awaitClose(CancelRemover(3, registry, listener))
    }
}
