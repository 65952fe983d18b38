package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.optin.ui.ViewThemer

/**
 * Button customized to apply app theme color.
 */
class ThemedButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    val helper = ViewThemer(context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyButtonTheme(this)
    }

    /**
     * The button theme is applied again after every enabled change, as well as on attach.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The superclass constructor may call this before the helper is set; attach applies the theme then.
        @Suppress("SENSELESS_COMPARISON")
        if (helper != null) helper.applyButtonTheme(this)
    }
}
