/*
 * Colors and font for a progress indicator with text. ListItemTheme holds one as progressTheme,
 * and toString prints every field by name.
 */
package app.listitem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

data class ProgressWithTextTheme(
    val indicatorColor: Color,
    val trackColor: Color,
    val textColor: Color,
    val fontFamily: FontFamily,
) {
    /**
     * As in ListItemTheme, the colors are printed through Color.toString.
     */
    override fun toString(): String =
        "ProgressWithTextTheme(indicatorColor=$indicatorColor, trackColor=$trackColor, textColor=$textColor, fontFamily=$fontFamily)"
}
