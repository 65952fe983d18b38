package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedTextView

/**
 * All colors here derive from the theme's textSecondary and are applied once, when the holder is
 * created.
 */
class ThemedItemViewHolder(val view: View) : k2.W_2(view) {
    val icon = view.findViewById<ImageView>(R.id.icon)

    init {
        view.findViewById<RelativeLayout>(R.id.details)
    }

    val title = view.findViewById<ThemedTextView>(R.id.title)
    val subtitle = view.findViewById<ThemedTextView>(R.id.subtitle)
    val detail = view.findViewById<ThemedTextView>(R.id.detail)
    val divider = view.findViewById<View>(R.id.divider)

    init {
        val context = view.context.applicationContext as WhiteLabelApplication
        val colors = context.dataStore.getTheme().themeHolder
        // Each of these views may be absent from the layout; a missing one is skipped.
        title?.setTextColor(colors.getColor(ThemeAttr.textSecondary))
        subtitle?.setTextColor(l1.d_2.d(colors.getColor(ThemeAttr.textSecondary), 204))
        detail?.setTextColor(l1.d_2.d(colors.getColor(ThemeAttr.textSecondary), 204))
        divider?.setBackgroundColor(l1.d_2.d(colors.getColor(ThemeAttr.textSecondary), 51))
        // The root view has no null check, unlike the child views.
        view.setBackgroundColor(l1.d_2.d(colors.getColor(ThemeAttr.textSecondary), 26))
    }
}
