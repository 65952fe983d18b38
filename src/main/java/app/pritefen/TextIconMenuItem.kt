/*
 * A menu item with an optional label that shows the selected icon when selected and the unselected
 * icon otherwise.
 */
package app.pritefen

import android.content.Context
import android.view.View
import android.widget.ImageView

class TextIconMenuItem constructor(
    context: Context, val label: String?
) : HeroImageMenuItem(context, null, 0) {
    override fun updateIcons(iconSelected: ImageView, iconUnselected: ImageView, selected: Boolean) {
        if (selected) {
            iconSelected.visibility = View.VISIBLE
            iconUnselected.visibility = View.INVISIBLE
        } else if (!selected && !label.isNullOrBlank()) {
            iconSelected.visibility = View.INVISIBLE
            iconUnselected.visibility = View.VISIBLE
        }
    }
}
