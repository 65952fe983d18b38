package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * A themed view.
 */
class ThemedTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    /**
     * Final so subclasses cannot skip the text theme on attach.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyTextTheme(this)
    }

    /**
     * The key is cleared first, so the explicit colour is not replaced by the theme on a later
     * attach.
     */
    override fun setBackgroundColor(color: Int) {
        // An explicitly set colour switches off the themed background colour.
        helper.backgroundColorKey = null
        super.setBackgroundColor(color);
    }

    /**
     * Reapplies the text theme after each enabled change, so it is applied again for the new
     * state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Not yet assigned when the superclass constructor calls this.
        @Suppress("SENSELESS_COMPARISON")
        if (helper != null) {
            helper.applyTextTheme(this)
        }
    }

}
