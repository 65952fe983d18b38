package app.listitem

import j0.u_2

import M0.e_2

/**
 * The colors are kept as Long values and passed unchanged to the backgrounds and texts.
 */
data class ListItemTheme(
    val textColor: Long,
    val backgroundColor: Long,
    val fontFamily: e_2,
    val progressTheme: ProgressWithTextTheme,
) {
    /**
     * The colors are printed through u_2.i rather than as raw Long numbers.
     */
    override fun toString(): String =
        "BranovanResourceDisplayableListItemTheme(textColor=${u_2.i(textColor)}, backgroundColor=${u_2.i(backgroundColor)}, fontFamily=$fontFamily, progressTheme=$progressTheme)"
}
