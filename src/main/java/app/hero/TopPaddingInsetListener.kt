/*
 * Gives a view a fixed top padding whenever window insets arrive, keeping its other paddings, and
 * consumes the insets so descendant views receive none.
 */
package app.hero

import android.view.View

class TopPaddingInsetListener(val paddingTop: Int) : androidx.core.view.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: androidx.core.view.WindowInsetsCompat): androidx.core.view.WindowInsetsCompat {
        v.setPadding(
            v.paddingLeft,
            paddingTop,
            v.paddingRight,
            v.paddingBottom
        )
        return androidx.core.view.WindowInsetsCompat.CONSUMED
    }
}
