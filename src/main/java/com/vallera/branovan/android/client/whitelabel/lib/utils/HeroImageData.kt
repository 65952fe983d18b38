package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Typeface
import com.vallera.branovan.android.sdk.model.HeroImageSettings

/**
 * What app.optin.ui.TextBlockDrawer draws on a hero tile: the text with its typeface and colour,
 * the hero's settings, and the application the sizes are measured in. HeroImageDescriptor gives it.
 */
interface HeroImageData {
    val application: Context
    val settings: HeroImageSettings?
    val typeface: Typeface?
    val color: Int
    val text: String?
}
