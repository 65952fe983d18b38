package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat as createColorFilter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.BlendModeCompat

import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

/**
 * Image button that recolours a layered stamp counter drawable on attach. The
 * stamp_counter_background layer, if it is a GradientDrawable, gets the theme's stamp counter
 * background colour as its fill. The GradientDrawable inside the stamp_counter_foreground
 * RotateDrawable gets a SRC_OVER filter in the stamp counter text colour. Safe casts skip any
 * layer that is missing or of another type.
 */
class ThemedStampCounterImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
  val helper: ViewThemer = ViewThemer(this.context)

  init {
    helper.readAttributes(attrs)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Dereference the layers of the stamp counter drawable.
    val rootDrawable = drawable as? LayerDrawable
    // as? turns a missing layer or a non-GradientDrawable into null, so setColor is skipped.
    val stampCounterBackground = rootDrawable?.findDrawableByLayerId(R.id.stamp_counter_background) as? GradientDrawable
    // Apply the colour to the background.
    stampCounterBackground?.let { bgColor ->
      bgColor.setColor(helper.resolveColor(ThemeAttr.stampCounterBackground))
    }
    val foregroundRotateDrawableWrapper = rootDrawable?.findDrawableByLayerId(R.id.stamp_counter_foreground) as? RotateDrawable
    // The child drawable inside the RotateDrawable, which can be null.
    val foregroundRotateDrawable = foregroundRotateDrawableWrapper?.drawable
    val foregroundRotateDrawableGradient = foregroundRotateDrawable as? GradientDrawable
    // Apply the colour to the foreground.
    foregroundRotateDrawableGradient?.colorFilter = createColorFilter(helper.resolveColor(ThemeAttr.stampCounterText), BlendModeCompat.SRC_OVER)
  }
}
