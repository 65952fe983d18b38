/*
 * Averages the red, green and blue channels of a drawable's bitmap into one opaque colour; alpha
 * plays no part.
 */
package app.optin.ui

import android.graphics.Color
import androidx.core.graphics.drawable.RoundedBitmapDrawable

/**
 * The mean colour of the drawable's pixels (opaque), or transparent when there is nothing to read.
 */
fun getAverageColor(drawable: RoundedBitmapDrawable?): Int {
    val bitmap = drawable?.bitmap ?: return Color.TRANSPARENT
    val width = bitmap.width
    val height = bitmap.height
    if (width == 0 || height == 0) {
        return Color.TRANSPARENT
    }
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    // Long sums avoid overflow: a 2000 x 2000 bitmap of white pixels already sums to 1,020,000,000
    // per channel, near Int's limit.
    var red = 0L
    var green = 0L
    var blue = 0L
    for (pixel in pixels) {
        red += Color.red(pixel)
        green += Color.green(pixel)
        blue += Color.blue(pixel)
    }
    val count = pixels.size
    return Color.rgb((red / count).toInt(), (green / count).toInt(), (blue / count).toInt())
}
