/*
 * Floating action button that, on attach, looks up the helper's background colour key in the theme
 * holder and, when both the key and its colour exist, sets the background tint to that colour.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A themed view.
 */
class ThemedFloatingActionButton(context: Context, attrs: AttributeSet?) : FloatingActionButton(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (helper.backgroundColorKey != null) {
            val bgThemeHolder = helper.getThemeHolder()
            val bgColor = bgThemeHolder.findColorByKey(helper.backgroundColorKey)

            // Apply the background color.
            if (bgColor != null) {
                // valueOf gives one colour for every state, so pressed and disabled states share
                // this tint.
                this.backgroundTintList = ColorStateList.valueOf(bgColor)
            }
        }
    }
}
