/*
 * Edit text that hands its XML attributes to a ViewThemer at construction and reapplies the
 * theme's text styling each time it is attached and each time its enabled state changes.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * A themed view.
 */
class ThemedEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs, 0) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyTextTheme(this)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The base constructor may call this before the helper is initialized.
        @Suppress("SENSELESS_COMPARISON")
        if (helper != null) {
            // Reapplied after the super call, so the styling reflects the new enabled state.
            helper.applyTextTheme(this)
        }
    }

}
