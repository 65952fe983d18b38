/*
 * Linear layout that applies the themed background on each attach.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A themed view.
 */
class ThemedLinearLayout(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyBackground(this, null)
    }

    override fun setBackgroundColor(color: Int) {
        // The colour is set first and the key is cleared afterwards, so any later attach runs
        // applyBackground with no background colour key.
        super.setBackgroundColor(color)
        // An explicitly set colour switches off the themed background colour.
        helper.backgroundColorKey = null
    }
}
