package app.text

/**
 * String helpers of the welcome screen.
 */
object StringFormatter {
    /** The two texts joined, a null one counting as empty. */
    @JvmStatic
    fun concat(first: String?, second: String?): String = (first ?: "") + (second ?: "")
}
