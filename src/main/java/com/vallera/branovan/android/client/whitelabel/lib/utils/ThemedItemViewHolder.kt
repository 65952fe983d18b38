/*
 * Holds a list row's views and tints them once, at creation, from the theme's textSecondary color.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedTextView

class ThemedItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val icon = view.findViewById<ImageView>(R.id.icon)

    init {
        view.findViewById<RelativeLayout>(R.id.details)
    }

    /**
     * These lookups return null when the layout lacks the view, and the ?. calls below then skip
     * that tint.
     */
    val title = view.findViewById<ThemedTextView>(R.id.title)
    val subtitle = view.findViewById<ThemedTextView>(R.id.subtitle)
    val detail = view.findViewById<ThemedTextView>(R.id.detail)
    val divider = view.findViewById<View>(R.id.divider)

    /**
     * Each tint except the title's replaces the alpha of textSecondary. 204 of 255 gives 80% for
     * subtitle and detail, 51 gives 20% for the divider, and 26 gives about 10% for the row
     * background. The title keeps the color's own alpha.
     */
    init {
        val context = view.context.applicationContext as WhiteLabelApplication
        val colors = AppUtils.getThemeHolder(context)
        title?.setTextColor(colors.getColor(ThemeAttr.textSecondary))
        subtitle?.setTextColor(ColorUtils.setAlphaComponent(colors.getColor(ThemeAttr.textSecondary), 204))
        detail?.setTextColor(ColorUtils.setAlphaComponent(colors.getColor(ThemeAttr.textSecondary), 204))
        divider?.setBackgroundColor(ColorUtils.setAlphaComponent(colors.getColor(ThemeAttr.textSecondary), 51))
        view.setBackgroundColor(ColorUtils.setAlphaComponent(colors.getColor(ThemeAttr.textSecondary), 26))
    }
}
