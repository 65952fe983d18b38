package countries

import java.util.Locale

/**
 * A country by its ISO 3166 two-letter code, with the country's name in the device language.
 */
class CountryCode(val code: String) {
    val displayName: String
        get() = Locale("", code).displayCountry
}
