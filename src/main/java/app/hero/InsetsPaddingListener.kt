package app.hero

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

/**
 * Fields are untyped; onApplyWindowInsets casts both to View.
 */
class InsetsPaddingListener private constructor(
    val globalLeft: Int,
    val adjustedView: Any,
    val referenceView: Any
) : OnApplyWindowInsetsListener {

    constructor(adjustedView: View, referenceView: View, globalLeft: Int) : this(globalLeft, adjustedView, referenceView)

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetsType = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
        val adjustedView = this.adjustedView as View

        // Top padding on safe area (v), not referenceView (close button)
        val topPadding = insetsType.top.minus(DisplayUtils.dpToPx(globalLeft.toFloat(), adjustedView.context).toInt()).let { if (it > 0) it else 0 }
        v.setPadding(v.paddingLeft, topPadding, v.paddingRight, v.paddingBottom)

        // once the close button is laid out, keep the adjusted view clear of it
        val referenceView = this.referenceView as View
        if (referenceView.visibility == View.VISIBLE) {
            val bottom = DisplayUtils.dpToPx(globalLeft.toFloat(), adjustedView.context).toInt()
            // A new layout listener is added on every insets dispatch while the close button is
            // visible.
            referenceView.viewTreeObserver?.addOnGlobalLayoutListener(LayoutReadyListener2(referenceView, TopPaddingAdjuster(bottom), adjustedView))
        }

        return WindowInsetsCompat.CONSUMED
    }
}
