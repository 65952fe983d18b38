package app.loyalty

/**
 * What a hero tile's loyalty balance is drawn with: the text colour, the loyalty scheme, the
 * hero image's settings and the typeface. scheme and typeface are read back with casts
 * (LoyaltyScheme, Typeface).
 */
class LoyaltyDrawData {
    @JvmField
    var color: Int = 0

    @JvmField
    var scheme: Any? = null

    @JvmField
    var settings: Any? = null

    @JvmField
    var typeface: Any? = null
}
