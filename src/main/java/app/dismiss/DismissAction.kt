package app.dismiss

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.hero.MessageDialogFragment
import app.hero.OptionClickListener
import app.hero.TouchListener

/**
 * Runs when a message dialog has slid out. source is the OptionClickListener of the tapped button
 * or the backdrop's TouchListener. mode tells what ended the dialog: 1 its single button, 2 the
 * left button, 3 the right button, 4 a tap on the backdrop.
 */
class DismissAction(private val source: Any, private val mode: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val screen = if (source is OptionClickListener) source.screen
        else (source as TouchListener).target as MessageDialogFragment
        // The dialog is removed in every mode.
        screen.touchHandler?.onAction()
        when (mode) {
            // The right button confirms: the two-button dialog's action runs.
            3 -> screen.clickListener?.onAction()
            // The single button and the backdrop run the alert's handler (ShowAlertRunnable sets
            // it); the left button leaves without an action.
            else -> screen.dismissHandler?.onAction()
        }
    }
}
