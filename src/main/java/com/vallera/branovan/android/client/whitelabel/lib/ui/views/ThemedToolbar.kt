/*
 * Toolbar that themes itself on attach. It applies the themed background, then sets the title
 * colour from the helper's text colour key or, without one, from the configuration's action bar
 * text colour, which also tints a back-arrow navigation icon.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import androidx.appcompat.content.res.AppCompatResources.getDrawable as loadDrawable

import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat as createColorFilter

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeCompat

import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

import logging.Log2

/**
 * A Toolbar that applies the colours of the app theme.
 */
class ThemedToolbar(context: Context, attrs: AttributeSet?)
  : Toolbar(context, attrs) {
  companion object {
    const val DEFAULT_VALUE = 0
  }

  /**
   * The lazy helper is created on first access, which is the init block below during construction.
   */
  val helper: ViewThemer by lazy { ViewThemer(this.context) }

  init {
    helper.readAttributes(attrs)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    helper.applyBackground(this, null)
    // Is a text color key defined for this toolbar?
    if (helper.textColorKey != null) {
      val themeHolder = helper.getThemeHolder()
      val color = themeHolder.findColorByKey(helper.textColorKey)
      if (color != null) {
        setTitleTextColor(color)
      }
      else {
        // A key without a colour leaves the title colour unchanged and only logs a warning.
        Log2.logger.warn(
          "Could not apply text color mapping ${helper.textColorKey} for toolbar there is no colour defined for it"
        )
      }
    }
    else {
      // If the helper's context reference yields null, neither the title nor the icon is changed.
      val c = helper.contextRef.get()
      if (c != null) {
        val themeConfig = (c.applicationContext as WhiteLabelApplication).dataStore.configuration
        val themeHolder = themeConfig.resolver
        // Set the title colour
        setTitleTextColor(themeHolder.getColor(ThemeAttr.actionBarText))
        // Set the navigation icon colour
        val navigationIcon = loadDrawable(c, R.drawable.ic_arrow_back_24dp)
        if (navigationIcon != null) {
          // Reads the same configuration again for the icon colour.
          val iconThemeConfig = (c.applicationContext as WhiteLabelApplication).dataStore.configuration
          val iconThemeHolder = iconThemeConfig.resolver
          // SRC_ATOP keeps the icon's shape and paints it in the action bar text colour.
          navigationIcon.colorFilter = createColorFilter(
            iconThemeHolder.getColor(ThemeAttr.actionBarText),
            BlendModeCompat.SRC_ATOP)

          // An IllegalStateException here is logged and swallowed, so the attach finishes.
          try {
            setNavigationIcon(navigationIcon)
          } catch (e: IllegalStateException) {
            Log2.logger.error(e, "Could not set navigation icon")
          }
        }
      }
    }
  }

}
