package app.hero

import android.view.View
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

/**
 * Fields are untyped: o needs the View constructor, execute needs the o5.j_2/i5.j_2 one, since
 * each casts both fields to its own types.
 */
class InsetsPaddingListener private constructor(
    val globalLeft: Int,
    val adjustedView: Any,
    val referenceView: Any
) : u1.x_2, q5.b_2<Any?> {

    constructor(adjustedView: View, referenceView: View, globalLeft: Int) : this(globalLeft, adjustedView, referenceView)

    constructor(adjustedView: o5.j_2, referenceView: i5.j_2, globalLeft: Int) : this(globalLeft, adjustedView, referenceView)

    override fun execute(): Any? {
        (adjustedView as o5.j_2).d.a(referenceView as i5.j_2, globalLeft + 1, false)
        return null
    }

    override fun o(v: View, insets: app.views.J0_2): app.views.J0_2 {
        val insetsType = insets.a.f(129)
        val adjustedView = this.adjustedView as View

        // Top padding on safe area (v), not referenceView (close button)
        val topPadding = insetsType.b.minus(DisplayUtils.dpToPx(globalLeft.toFloat(), adjustedView.context).toInt()).let { if (it > 0) it else 0 }
        v.setPadding(v.paddingLeft, topPadding, v.paddingRight, v.paddingBottom)

        // once the close button is laid out, keep the adjusted view clear of it
        val referenceView = this.referenceView as View
        if (referenceView.visibility == View.VISIBLE) {
            val bottom = DisplayUtils.dpToPx(globalLeft.toFloat(), adjustedView.context).toInt()
            // A new layout listener is added on every insets dispatch while the close button is
            // visible.
            referenceView.viewTreeObserver?.addOnGlobalLayoutListener(LayoutReadyListener2(referenceView, TopPaddingAdjuster(bottom), adjustedView))
        }

        return app.views.J0_2.b
    }
}
