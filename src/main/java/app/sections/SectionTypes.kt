package app.sections

/**
 * Section codes of the detail screens (1 to 14, see DetailSectionItem) and the case each one
 * takes in the detail adapters.
 */
object SectionTypes {
    /** The adapter's case for a section code: code 1 is case 0. */
    @JvmStatic
    fun caseIndex(code: Int): Int = code - 1

    /** The first [count] section codes, 1 upwards. */
    @JvmStatic
    fun allCodes(count: Int): IntArray = IntArray(count) { it + 1 }
}
