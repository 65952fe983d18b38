/*
 * A FrameLayout base for menu items. It holds a key, a label, two icons and a badge counter, all
 * of which must be assigned before use. Selecting an item recolors its background and text from
 * the application's theme resolver. It then passes the icons to updateIcons so subclasses can swap
 * them. The selected state is also reported to accessibility services.
 */
package app.pritefen

import android.content.Context
import android.util.AttributeSet
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.actions.DeferredAction
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils as ThreadUtils

abstract class MenuItemView constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * setSelectedKey compares this key, so it must be set before the menu applies a selection.
     */
    lateinit var key: String
    lateinit var textView: TextView
    lateinit var imageIconUnselected: ImageView
    lateinit var imageIconSelected: ImageView
    lateinit var badgeCounter: TextView

    var text: String?
        get() = textView.text?.toString()
        set(value) {
            textView.text = value
        }

    /**
     * The getter parses the counter text, so empty or non-numeric text throws
     * NumberFormatException.
     */
    var badgeCount: Int
        get() = badgeCounter.text.toString().toInt()
        set(value) {
            // The write is handed to ThreadUtils.runOnMainThread instead of touching the view
            // here, so callers on any thread can set it.
            ThreadUtils.runOnMainThread(DeferredAction(value, this))
        }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.isSelected = isSelected
    }

    /**
     * textView and both icons must be assigned before any selection change, or the lateinit access
     * throws.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            // The application context must be a WhiteLabelApplication. Colors are looked up on
            // every change, not cached.
            setBackgroundColor(
                (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    .getColor(ThemeAttr.bottomMenuSelected)
            )
            textView.setTextColor(
                (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    .getColor(ThemeAttr.bottomMenuTextSelected)
            )
        } else {
            setBackgroundColor(
                (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    .getColor(ThemeAttr.bottomMenu)
            )
            textView.setTextColor(
                (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    .getColor(ThemeAttr.bottomMenuText)
            )
        }
        updateIcons(imageIconSelected, imageIconUnselected, selected)
    }

    /**
     * By default the icons stay as they are.
     */
    open fun updateIcons(iconSelected:ImageView, iconUnselected: ImageView, selected: Boolean) {

    }

}
