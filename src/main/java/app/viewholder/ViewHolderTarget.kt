package app.viewholder

import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * One queued snack: the Material Snackbar and whether its action button is in use.
 */
class ViewHolderTarget(val snackbar: Snackbar) {
    /** The snackbar's own layout; its first child holds the text and the action button. */
    val snackView: ViewGroup
        get() = snackbar.view as ViewGroup

    var hasAction = false

    /**
     * Dismisses the snack after its action ran; event is the Snackbar dismiss event (1 = action).
     */
    fun onActionPerformed(event: Int) {
        if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
            snackbar.dismiss()
        }
    }

    /**
     * Shows the snack; onDismissed runs once it is gone, however it was dismissed.
     */
    fun show(onDismissed: Runnable) {
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                onDismissed.run()
            }
        })
        snackbar.show()
    }

    companion object {
        @JvmStatic
        fun make(view: View, text: CharSequence?, duration: Int): ViewHolderTarget =
            ViewHolderTarget(Snackbar.make(view, text ?: "", duration))
    }
}
