/*
 * Adds top padding so a view clears the close button. When the view's top in the window plus its
 * padding lies above the button's center, which is half its height plus minTopPadding, the padding
 * becomes that center minus offset, floored at zero. Height 40, minTopPadding 12 and offset 8 give
 * 24.
 */
package app.hero

import android.view.View

class TopPaddingAdjuster(val offset: Int) : (View, View, Int, Int) -> Unit {
    override fun invoke(viewToAdjust: View, closeButton: View, screenCenterY: Int, minTopPadding: Int) {
        val centerOfButton = closeButton.height / 2 + minTopPadding
        val location = intArrayOf(0, 0)
        viewToAdjust.getLocationInWindow(location)
        if (location[1] + viewToAdjust.paddingTop < centerOfButton) {
            val topPadding = centerOfButton - offset
            viewToAdjust.setPadding(viewToAdjust.paddingLeft,
                if (topPadding > 0) topPadding else 0, viewToAdjust.paddingRight, viewToAdjust.paddingBottom)
        }
    }
}
