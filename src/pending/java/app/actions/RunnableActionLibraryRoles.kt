/*
 * Runs one of five unrelated tasks picked by kind, with target cast to what that kind needs. Kind
 * 4 clears a pending reference and, when the holder's marked reference is set, saves its metadata
 * through the crash reporter's store. Kind 10 sends message 1 to a handler and kind 20 refreshes
 * flags. Kind 24 moves a lifecycle registry to paused and stopped when counters are zero, and kind
 * 25 processes a crash reason unless its processor is shielded.
 */
package app.actions

import androidx.lifecycle.J_2
import androidx.lifecycle.Lifecycle
import crash.CrashStore
import app.tasks.TaskHolder
import crash.TaskState
import events.CrashProcessor
import events.CrashReason
import handlers.MessageHandler
import reporting.CrashReporter
import sdk.FlagsUpdater
import app.crash.CrashShieldTracker
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Left out of the build: the crash-reporting, lifecycle, handler and flags roles of RunnableAction (kinds 4, 10, 20, 24, 25); nothing in the app reaches them.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> {
                val taskHolder = this.target as TaskHolder
                var metadata: Map<String, String>? = null
                (taskHolder.second as AtomicReference<Any?>).set(null)
                synchronized(taskHolder) {
                    val first = taskHolder.first as AtomicMarkableReference<Any?>
                    // Reading the metadata and clearing the mark happen together under the
                    // holder's lock, so of two overlapping runs only the first sees the mark and
                    // saves.
                    if (first.isMarked) {
                        metadata = (first.reference as TaskState).metadata()
                        first.set(first.reference as TaskState?, false)
                    }
                }
                // The save runs outside the lock, using the copy taken inside it; with no mark set
                // nothing is written.
                val savedMetadata = metadata
                if (savedMetadata != null) {
                    val crashReporter = taskHolder.third as CrashReporter
                    (crashReporter.store as CrashStore).save(
                        crashReporter.key as String,
                        savedMetadata,
                        taskHolder.flag
                    )
                }
            }

            10 -> (target as MessageHandler).sendEmptyMessage(1)
            20 -> (target as FlagsUpdater).refresh()
            24 -> {
                val processLifecycleOwner = this.target as J_2
                val registry = processLifecycleOwner.q
                // With e at 0, ON_PAUSE is sent and k set; ON_STOP also needs d at 0 and k true,
                // so with e at 1 and d at 0 neither event is sent unless k was already true.
                if (processLifecycleOwner.e == 0) {
                    processLifecycleOwner.k = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }
                if (processLifecycleOwner.d == 0 && processLifecycleOwner.k) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.n = true
                }
            }

            25 -> {
                val crashReason = this.target as CrashReason
                // When CrashProcessor is shielded the reason is dropped; a throw from process goes
                // to reportCrash instead of leaving run.
                if (!CrashShieldTracker.isShielded(
                        CrashProcessor::class.java
                    )
                ) {
                    try {
                        CrashProcessor.process(crashReason)
                    } catch (th: Throwable) {
                        CrashShieldTracker.reportCrash(th, CrashProcessor::class.java)
                    }
                }
            }
        }
    }
}
