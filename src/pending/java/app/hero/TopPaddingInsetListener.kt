package app.hero

import android.view.View

class TopPaddingInsetListener(val paddingTop: Int) : u1.x_2 {
    override fun o(v: View, insets: app.views.J0_2): app.views.J0_2 {
        // Top padding is always the fixed construction value, whatever the insets hold; the other
        // sides keep their current padding.
        v.setPadding(
            v.paddingLeft,
            paddingTop,
            v.paddingRight,
            v.paddingBottom
        )
        return app.views.J0_2.b
    }
}
