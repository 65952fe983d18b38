/*
 * Runs one of four push-SDK tasks picked by kind, with target cast to the type that kind expects.
 * Kind 19 runs the analytics pruning statement inside a database transaction. Kind 21 writes the
 * queued strings to shared preferences as one joined string. Kind 22 ends an intent task that took
 * too long, and kind 23 moves a tracker to the background and tells its listeners.
 */
package app.actions

import app.state.IdentifiersComponent
import analytics.StateMessages
import android.content.SharedPreferences
import android.util.Log
import com.urbanairship.UALog
import prefs.RequestParams
import services.PendingIntentTask
import store.AnalyticsDbHolder
import store.AnalyticsStore
import app.lifecycle.ForegroundTracker
import java.util.ArrayDeque

// Left out of the build: the push SDK's roles of RunnableAction (kinds 19, 21, 22, 23: analytics pruning, the topic queue, the messaging service timeout, the foreground tracker); nothing in the app reaches them.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            19 -> {
                val identifiersComponent = this.target as IdentifiersComponent
                UALog.i(null, StateMessages.PRUNE_ANALYTICS)
                val analyticsStore: AnalyticsStore =
                    identifiersComponent.analyticsStore
                // The store's lock is held for the whole run, so other code locking it waits until
                // the statement has been executed and released.
                synchronized(analyticsStore.lock) {
                    val analyticsDbHolder: AnalyticsDbHolder =
                        analyticsStore.holder
                    analyticsDbHolder.db.assertNotMainThread()
                    val acquire = analyticsDbHolder.statements.acquire()
                    try {
                        // The inner finally ends the transaction and the outer one returns the
                        // statement, so a throw from execute ends the transaction without
                        // setTransactionSuccessful having run and still releases the statement.
                        analyticsDbHolder.db.beginTransaction()
                        try {
                            acquire.execute()
                            analyticsDbHolder.db.setTransactionSuccessful()
                        } finally {
                            analyticsDbHolder.db.endTransaction()
                        }
                    } finally {
                        analyticsDbHolder.statements.release(acquire)
                    }
                }
            }

            21 -> {
                val requestParams = this.target as RequestParams
                // The queue is locked while it is joined; each entry is followed by the separator,
                // so a queue of a and b with separator "," is stored as "a,b,", and commit writes
                // on this thread.
                synchronized(requestParams.queue as ArrayDeque<*>) {
                    val editor: SharedPreferences.Editor =
                        (requestParams.preferences as SharedPreferences).edit()
                    val key = requestParams.key as String
                    val builder = StringBuilder()
                    for (s in requestParams.queue as ArrayDeque<String>) {
                        builder.append(s)
                        builder.append(requestParams.separator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }

            22 -> {
                val pendingIntentTask = this.target as PendingIntentTask
                Log.w(
                    "FirebaseMessaging", "Service took too long to process intent: " +
                            pendingIntentTask.intent.action + " finishing."
                )
                // Completing the task source with null lets anything waiting on it continue even
                // though the intent was not finished.
                pendingIntentTask.taskSource.setResult(null)
            }

            23 -> {
                val foregroundTracker = this.target as ForegroundTracker
                // isForeground and the state are cleared before listeners hear of the stop, so a
                // listener reading them sees the background values; the time passed is the stored
                // stopTimestamp.
                foregroundTracker.isForeground = false
                foregroundTracker.foregroundState.updateState(null, false)
                foregroundTracker.listeners.dispatchStopped(foregroundTracker.stopTimestamp)
            }
        }
    }
}
