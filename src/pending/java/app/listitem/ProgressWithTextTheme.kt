package app.listitem

import j0.u_2

import M0.e_2

/**
 * This theme is read from ListItemTheme.progressTheme and handed to ProgressWithText as is.
 */
data class ProgressWithTextTheme(
    val indicatorColor: Long,
    val trackColor: Long,
    val textColor: Long,
    val fontFamily: e_2,
) {
    /**
     * As in ListItemTheme, the colors are printed through u_2.i.
     */
    override fun toString(): String =
        "ProgressWithTextTheme(indicatorColor=${u_2.i(indicatorColor)}, trackColor=${u_2.i(trackColor)}, textColor=${u_2.i(textColor)}, fontFamily=$fontFamily)"
}
