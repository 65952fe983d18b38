/*
 * Reads theming attributes into a lazily built ViewThemer when constructed, and on attach paints
 * its own background with the configured primary colour, but only when no view with the toolbar id
 * is found inside it and the themer still yields a context.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import com.google.android.material.appbar.AppBarLayout
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import app.optin.ui.ViewThemer

/**
 * AppBarLayout customized to apply app theme color.
 */
class ThemedAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {
    /**
     * The ViewThemer is created on the first read of helper, which the init block below triggers.
     */
    private val helperLazy = lazy { ViewThemer(context) }
    val helper by helperLazy

    companion object {
        const val defaultFlags = 0
    }

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Theme background is applied only when the layout holds no toolbar
        if (findViewById<View>(R.id.toolbar) != null) return
        // If the context reference yields null, attaching leaves the background untouched.
        val themerContext = helper.contextRef.get() ?: return
        helper.applyBackground(this,
            (themerContext.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver.getColor(ThemeAttr.primary))
    }
}
