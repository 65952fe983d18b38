package app.country

/**
 * A country by its ISO 3166 two-letter code, with its international dialling prefix (for
 * example "GB" and "+44").
 */
class CountryCode(@JvmField val isoCode: String, @JvmField val dialCode: String)
