/*
 * Radio button whose button tint follows the theme's button colour, full when enabled and at alpha
 * 96 of 255 when disabled; the tint is set on every attach and on every setEnabled call once the
 * helper exists.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.graphics.ColorUtils
import androidx.core.widget.CompoundButtonCompat

import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

/**
 * A themed view.
 */
class ThemedRadioButton(context: Context?, attrs: AttributeSet?) :
    AppCompatRadioButton(context, attrs, 0) {
    var helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Sets the themed button colour, dimmed when disabled, on each attach, before the text,
        // hint and typeface are applied.
        val attachColor = helper.resolveColor(ThemeAttr.button)
        // Example: a button colour of 0xFF123456 becomes 0x60123456 when disabled, since 96 is
        // 0x60, about 38% opacity.
        CompoundButtonCompat.setButtonTintList(
            this,
            ColorStateList.valueOf(
                if (isEnabled) attachColor else ColorUtils.setAlphaComponent(attachColor, 96)
            )
        )
        helper.applyTextAndHint(this)
        helper.applyTypeface(this)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The superclass constructor can call setEnabled before helper is assigned, so the method
        // returns early in that case.
        @Suppress("SENSELESS_COMPARISON")
        if (helper == null) return
        val buttonColor = helper.resolveColor(ThemeAttr.button)
        // Uses the argument, not isEnabled.
        CompoundButtonCompat.setButtonTintList(
            this,
            if (enabled) ColorStateList.valueOf(buttonColor)
            else ColorStateList.valueOf(ColorUtils.setAlphaComponent(buttonColor, 96))
        )
    }
}
