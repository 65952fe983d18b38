/*
 * Animation ends are handled by mode: mode 0 only hides the floating action button, while any
 * other mode closes search by clearing focus, hiding the results panel, showing the button again
 * and resetting the owner's searchFocused flag.
 */
package app.hero

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

public class FabAnimatorListener(
    public val owner: SiteMapFragment,
    public val mode: Int
) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animation: Animator) {
        if (mode == 0) {
            super.onAnimationEnd(animation)
            val button = owner.floatingActionButton
            button?.visibility = View.GONE
            return
        }

        super.onAnimationEnd(animation)
        val searchView = owner.searchView
        searchView?.clearFocus()
        val panel = owner.searchResultsPanel
        panel?.visibility = View.GONE
        val button = owner.floatingActionButton
        button?.visibility = View.VISIBLE
        owner.searchFocused = false
    }
}
