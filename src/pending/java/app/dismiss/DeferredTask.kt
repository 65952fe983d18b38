/*
 * Runnable with two modes chosen by its constructor. Kind 1 passes a stored lifecycle event to a
 * LifecycleRegistry at most once. Kind 0 checks a SwipeDismissBehavior for a view and reposts
 * itself on the next animation frame while the behavior's check stays true.
 */
package app.dismiss

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.behavior.SwipeDismissBehavior

class DeferredTask : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val host: Any
    @JvmField
    val resumer: Any
    @JvmField
    var handled: Boolean = false

    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        kind = 1
        host = registry
        resumer = event
    }

    /**
     * Here handled decides whether x is called on the view when the check ends; it does not record
     * that the task has run.
     */
    constructor(behavior: SwipeDismissBehavior<*>, view: View, handled: Boolean) {
        kind = 0
        host = view
        resumer = behavior
        this.handled = handled
    }

    override fun run() {
        when (kind) {
            0 -> {
                val behavior = resumer as SwipeDismissBehavior<*>
                val host = behavior.a
                val view = this.host as View
                if (host == null || !host.f()) {
                    if (this.handled) {
                        val delegate = behavior.b
                        delegate?.x(view)
                    }
                } else {
                    // Still settling: run again on the next animation frame.
                    view.postOnAnimation(this)
                }
            }
            else -> {
                // Dispatch the lifecycle event only once.
                if (!this.handled) {
                    (host as LifecycleRegistry).handleLifecycleEvent(resumer as Lifecycle.Event)
                    // The flag is set after dispatch, so any later run of this task does nothing.
                    this.handled = true
                }
            }
        }
    }
}
