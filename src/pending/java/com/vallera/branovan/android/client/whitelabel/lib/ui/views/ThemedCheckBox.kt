package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import A1.c_2
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import l1.d_2
import q.p_2
import app.optin.ui.ViewThemer

/**
 * CheckBox that adjusts its tint properly: checked state reflects button color.
 */
class ThemedCheckBox(context: Context, attrs: AttributeSet?) : p_2(context, attrs) {
    private fun setColor(color: Int) {
        // The same colour is given for both states, so the tint does not change when the box is
        // checked or unchecked.
        val colors = intArrayOf(color, color)
        // The negated attribute matches states where the box is not checked.
        val stateListDrawable = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)), colors)
        c_2.c(this, stateListDrawable)
    }
    val helper = ViewThemer(context)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The colour is resolved on attach, so theme changes made before attaching are picked up.
        val primary = helper.resolveColor(ThemeAttr.button)
        setColor(primary)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        var primary = helper.resolveColor(ThemeAttr.button)
        if(!enabled)
            // Disabled boxes use the button colour after d_2.d with 96; enabled ones use it
            // unchanged.
            primary = d_2.d(primary, 96)
        setColor(primary)
    }

}
