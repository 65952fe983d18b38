package app.actions

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import android.view.View
import app.config.ConfigStore
import app.fonts.ListenerHolder
import app.pritefen.MenuItemView
import app.hero.OfferDetailFragment
import app.otp.OtpActivityHolder
import com.google.android.material.sidesheet.SideSheetBehavior
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.yubico.yubikit.android.ui.OtpActivity

/** Runnable carrying an int [value]; what it does is selected by [kind]. */
class DeferredAction(
    val target: Any?,
    val value: Int,
    val kind: Int
) : Runnable {

    /**
     * This constructor selects kind 2, with the position as the badge count.
     */
    constructor(position: Int, target: MenuItemView) : this(target, position, 2)

    override fun run() {
        val targetRef = target
        when (kind) {
            0 -> {
                val activity = targetRef as WhiteLabelMainActivity
                val uri = activity.pendingUri
                // The pending uri is cleared before it is opened, so it is consumed once.
                activity.pendingUri = null
                // The value is offset by 100, so 103 gives 3.
                activity.openUri(uri, value - 100)
            }
            1 -> {
                val fragment = targetRef as OfferDetailFragment
                val viewPager = fragment.viewPager
                // Does nothing when the view pager is null.
                viewPager?.b(value, false)
            }
            2 -> {
                val menuItemView = targetRef as MenuItemView
                // Zero hides the badge. Any other value, including a negative one, is shown as
                // text.
                if (value == 0) {
                    menuItemView.badgeCounter.visibility = View.GONE
                } else {
                    menuItemView.badgeCounter.visibility = View.VISIBLE
                    menuItemView.badgeCounter.text = value.toString()
                }
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val behavior = targetRef as SideSheetBehavior<View>
                val sheet = behavior.p.get()
                // The sheet reference may be cleared, and then nothing happens.
                if (sheet != null) {
                    behavior.u(sheet, value, false)
                }
            }
            4 -> {
                val holder = targetRef as ListenerHolder
                holder.dispatch(value)
            }
            else -> {
                val configStore = targetRef as ConfigStore
                @Suppress("UNCHECKED_CAST")
                val array = configStore.cache as SparseArray<StringBuilder>
                // A missing key yields an empty builder, so nothing is delivered.
                val builder = array.get(value, StringBuilder())
                if (builder.isNotEmpty()) {
                    val otp = builder.toString()
                    val holder = configStore.context as OtpActivityHolder
                    val intent = Intent()
                    intent.putExtra("otp", otp)
                    val activity: Activity = holder.activity as OtpActivity
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                    // The entry is removed only after the result is set, so each code is delivered
                    // once.
                    array.delete(value)
                }
            }
        }
    }
}
