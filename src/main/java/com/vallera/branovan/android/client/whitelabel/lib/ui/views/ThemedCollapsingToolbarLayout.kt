/*
 * Colours the collapsing toolbar on attach: the content scrim takes the primary theme colour and
 * the collapsed title the action-bar text colour. Both colours are resolved through a ViewThemer
 * that reads the layout's attributes at construction.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import com.google.android.material.appbar.CollapsingToolbarLayout
import android.content.Context
import android.util.AttributeSet
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import app.optin.ui.ViewThemer

/**
 * Collapsing toolbar layout that adjusts its tint properly.
 */
class ThemedCollapsingToolbarLayout(context: Context, attrs: AttributeSet?) : CollapsingToolbarLayout(context, attrs) {
    val helper = ViewThemer(context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setContentScrimColor(helper.resolveColor(ThemeAttr.primary))
        setCollapsedTitleTextColor(helper.resolveColor(ThemeAttr.actionBarText))
    }
}
