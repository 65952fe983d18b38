package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import app.optin.ui.ViewThemer

/**
 * Card View that applies theme color as a background
 */
open class ThemedCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {
    val helper = ViewThemer(context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        helper.applyBackground(this, null)
        // Corner radius is reset to 12dp on every attach, overriding any radius set before
        // attaching.
        radius = DisplayUtils.dpToPx(12f, context)
    }

    /**
     * An explicit colour clears helper.backgroundColorKey before it is applied.
     */
    override fun setBackgroundColor(color: Int) {
        helper.backgroundColorKey = null
        super.setBackgroundColor(color)
    }
}
