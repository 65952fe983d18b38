/*
 * Recolours a layered close-button drawable when the button is attached. The layer with the
 * button_background id is filled with the primary theme colour, and the inner shapes of the two
 * rotated plus layers are filtered with the action-bar text colour. Every lookup is a safe cast,
 * so a missing layer or one of another type is left as it is.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import androidx.core.graphics.BlendModeColorFilterCompat
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.BlendModeCompat
import app.optin.ui.ViewThemer

open class ThemedCloseImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    val helper = ViewThemer(context)
    
    init {
        // Attributes are read at construction, and colours are resolved later, on attach.
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // If the image is not a LayerDrawable, this is null and none of the three recolouring
        // steps does anything.
        val drawable = drawable as? LayerDrawable
        (drawable?.findDrawableByLayerId(R.id.button_background) as? GradientDrawable)?.setColor(helper.resolveColor(ThemeAttr.primary))
        ((drawable?.findDrawableByLayerId(R.id.plus) as? RotateDrawable)?.drawable as? GradientDrawable)?.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(helper.resolveColor(ThemeAttr.actionBarText)
                , BlendModeCompat.SRC_OVER)
        ((drawable?.findDrawableByLayerId(R.id.plus2) as? RotateDrawable)?.drawable as? GradientDrawable)?.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(helper.resolveColor(ThemeAttr.actionBarText)
                , BlendModeCompat.SRC_OVER)
    }

}
