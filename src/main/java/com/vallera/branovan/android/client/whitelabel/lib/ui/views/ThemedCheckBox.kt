package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import androidx.core.widget.CompoundButtonCompat
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.graphics.ColorUtils
import app.optin.ui.ViewThemer

/**
 * CheckBox that adjusts its tint properly: checked state reflects button color.
 */
class ThemedCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    private fun setColor(color: Int) {
        // The same colour is given for both states, so the tint does not change when the box is
        // checked or unchecked.
        val colors = intArrayOf(color, color)
        // The negated attribute matches states where the box is not checked.
        val stateListDrawable = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)), colors)
        CompoundButtonCompat.setButtonTintList(this, stateListDrawable)
    }
    val helper = ViewThemer(context)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The colour is resolved on attach, so theme changes made before attaching are picked up.
        var primary = helper.resolveColor(ThemeAttr.button)
        if(!isEnabled)
            primary = ColorUtils.setAlphaComponent(primary, 96)
        setColor(primary)
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The base constructor may call this before the helper is assigned; the tint is applied on attach then.
        if (helper == null) return
        var primary = helper.resolveColor(ThemeAttr.button)
        if(!enabled)
            // Disabled boxes use the button colour with alpha 96; enabled ones use it
            // unchanged.
            primary = ColorUtils.setAlphaComponent(primary, 96)
        setColor(primary)
    }

}
