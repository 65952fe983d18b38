/*
 * Relative layout that applies the themed background on each attach; the attach step is final, so
 * subclasses of this open class cannot skip it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A themed view.
 */
open class ThemedRelativeLayout(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyBackground(this, null)
    }

    override fun setBackgroundColor(color: Int) {
        // An explicitly set colour switches off the themed background colour.
        helper.backgroundColorKey = null
        // The key is already null when the superclass sets the colour.
        super.setBackgroundColor(color);
    }
}
