/*
 * Runs one of two Compose view tasks picked by kind. Kind 1 resends a stored hover-exit event to
 * its view. Kind 3 measures and lays out the owner and then checks for semantics changes, each
 * step in its own trace section.
 */
package app.actions

import android.os.Trace
import android.view.MotionEvent
import platform.ClientConfig
import platform.ComposeHoverView

// Left out of the build: the Compose hover and semantics roles of RunnableAction (kinds 1 and 3); nothing in the app reaches them.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val composeHoverView = this.target as ComposeHoverView
                composeHoverView.hoverExitReceived = false
                val event: MotionEvent = composeHoverView.previousMotionEvent!!
                // 10 is MotionEvent.ACTION_HOVER_EXIT; any other stored action throws before
                // sending, and a null stored event already failed at the !! above.
                if (event.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                composeHoverView.sendMotionEvent(event)
            }

            3 -> {
                val clientConfig = this.target as ClientConfig
                Trace.beginSection("measureAndLayout")
                try {
                    clientConfig.owner.measure(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    clientConfig.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is cleared only after both steps finish, so a throw leaves
                // semanticsDirty set.
                clientConfig.semanticsDirty = false
            }
        }
    }
}
