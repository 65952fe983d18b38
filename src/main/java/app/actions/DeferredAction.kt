/*
 * Runs one of three UI updates against target, chosen by kind. It can hand an activity's pending
 * URI to handleUri, jump a fragment's view pager to a page without animation, or show a count on a
 * menu item's badge.
 */
package app.actions

import android.view.View
import app.pritefen.MenuItemView
import app.hero.OfferDetailFragment
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity

/** Runnable carrying an int [value]; what it does is selected by [kind]. */
class DeferredAction(
    val target: Any?,
    val value: Int,
    val kind: Int
) : Runnable {

    /**
     * Badge form: kind 2, with the position used as the count shown on the badge.
     */
    constructor(position: Int, target: MenuItemView) : this(target, position, 2)

    override fun run() {
        val targetRef = target
        when (kind) {
            0 -> {
                val activity = targetRef as WhiteLabelMainActivity
                val uri = activity.pendingUri
                // The pending URI is cleared before handleUri runs, so it is used only once. Value
                // is offset by 100, so a value of 103 passes 3.
                activity.pendingUri = null
                activity.handleUri(uri, value - 100)
            }
            1 -> {
                val fragment = targetRef as OfferDetailFragment
                val viewPager = fragment.viewPager
                viewPager?.setCurrentItem(value, false)
            }
            2 -> {
                val menuItemView = targetRef as MenuItemView
                if (value == 0) {
                    menuItemView.badgeCounter.visibility = View.GONE
                } else {
                    menuItemView.badgeCounter.visibility = View.VISIBLE
                    menuItemView.badgeCounter.text = value.toString()
                }
            }
        }
    }
}
