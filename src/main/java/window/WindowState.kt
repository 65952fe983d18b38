package window

import android.app.Activity
import android.view.View

/**
 * The full-window state of an activity's window.
 */
object WindowState {
    /** The system UI flags of full-window mode, as DisplayUtils.enableFullWindow sets them (5894). */
    @Suppress("DEPRECATION")
    const val FULL_WINDOW_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    /**
     * The window's system UI flags when the activity is already in full-window mode, else null
     * (also for a null activity or one without a window).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun current(activity: Activity?): Int? {
        val flags = activity?.window?.decorView?.systemUiVisibility ?: return null
        return if (flags and FULL_WINDOW_FLAGS == FULL_WINDOW_FLAGS) flags else null
    }
}
