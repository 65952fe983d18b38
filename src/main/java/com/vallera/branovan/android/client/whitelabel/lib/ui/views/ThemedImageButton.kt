/*
 * Image button whose content description comes from the theme: on attach, when the helper holds a
 * content description resource id, the text for it is fetched through the application
 * configuration's resolver.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import app.optin.ui.ViewThemer

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication

/**
 * A themed view.
 */
class ThemedImageButton(context: Context, attrs: AttributeSet?) :
    AppCompatImageButton(context, attrs) {
    val helper: ViewThemer = ViewThemer(this.context)

    init {
        helper.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val contentDescriptionResId = helper.contentDescriptionResId
        if (contentDescriptionResId != null) {
            // If the context reference yields null, the description stays as it was.
            val themerContext = helper.contextRef.get()
            if (themerContext != null) {
                // Throws ClassCastException if the application is not a WhiteLabelApplication.
                val themeConfig = (themerContext.applicationContext as WhiteLabelApplication).dataStore.configuration
                val themeHolder = themeConfig.resolver
                this.contentDescription = themeHolder.getText(contentDescriptionResId)
            }
        }
    }

}
