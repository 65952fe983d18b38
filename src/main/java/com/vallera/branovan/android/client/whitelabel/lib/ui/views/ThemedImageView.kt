/*
 * Image view that, on attach, tints its current drawable with the theme colour for the helper's
 * background key, and notifies an optional change listener after each background resource or image
 * drawable change. The class is open, but the attach step is final.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat as createColorFilter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.BlendModeCompat

import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener

/**
 * A themed view.
 */
open class ThemedImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)
    /**
     * Told after each background or image change; may be null.
     */
    var changeListener: ChangeListener? = null

    init {
        helper.readAttributes(attrs)
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Look up the theme color for the background colour key.
        val themeColor = helper.getThemeHolder()
            .findColorByKey(helper.backgroundColorKey)

        val drawable = drawable
        // Both must be present, and an image set after attach is not tinted by this step.
        if (themeColor != null && drawable != null) {
            // Tint the image with the theme color.
            drawable.colorFilter = createColorFilter(themeColor, BlendModeCompat.MODULATE)
        }
    }

    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        // The listener runs after the super call, so it sees the new background.
        changeListener?.updateSubmitEnabled()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Same notification for image changes.
        changeListener?.updateSubmitEnabled()
    }

}
