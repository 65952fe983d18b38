package app.viewtypes

/**
 * View types of the detail screens' sections: one per section code, so a view type maps back to
 * its code.
 */
object TextBuilder {
    @JvmStatic
    fun viewTypeFor(code: Int): Int = code
}
