/*
 * Converts a percentage into pixels of screen width, e.g. 25 on a 1080-pixel-wide screen gives
 * 270.0. A negative percent disables it and leaves the width at 0.0.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context

class ScreenWidthFraction(context: Context,
                          percent: Double) {

    @JvmField
    val widthPx: Double
    @JvmField
    val enabled: Boolean

    init {
        if (percent < 0) {
            enabled = false
            widthPx = 0.0
        } else {
            enabled = true
            val size = DisplayUtils.getScreenSize(context)
            widthPx = size.x * percent / 100
        }
    }
}
