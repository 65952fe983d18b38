/*
 * Plain view whose only behaviour is to read theming attributes at construction and apply the
 * themed background each time it is attached to a window.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A themed view.
 */
class ThemedView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyBackground(this, null)
    }

}
