package app.scroll

import android.view.View
import android.widget.ScrollView

/**
 * Scrolls a ScrollView so that one of its descendants sits at the top.
 */
object ScrollHelper {
    /**
     * Scrolls [scrollView] until [target] is [offset] pixels below its top edge (never past the
     * start of the content). A target outside the scroll view scrolls it back to the top.
     */
    @JvmStatic
    fun scrollTo(scrollView: ScrollView, target: View, offset: Int) {
        var top = 0
        var view: View? = target
        // The target's top relative to the scroll view's content.
        while (view != null && view !== scrollView) {
            top += view.top
            view = view.parent as? View
        }
        if (view == null) top = 0
        scrollView.post { scrollView.smoothScrollTo(0, maxOf(0, top - offset)) }
    }
}
