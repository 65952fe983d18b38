package app.listitem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * The colors are Compose Colors, passed unchanged to the backgrounds and texts.
 */
data class ListItemTheme(
    val textColor: Color,
    val backgroundColor: Color,
    val fontFamily: FontFamily,
    val progressTheme: ProgressWithTextTheme,
) {
    /**
     * The colors are printed through Color.toString rather than as raw numbers.
     */
    override fun toString(): String =
        "BranovanResourceDisplayableListItemTheme(textColor=$textColor, backgroundColor=$backgroundColor, fontFamily=$fontFamily, progressTheme=$progressTheme)"
}
