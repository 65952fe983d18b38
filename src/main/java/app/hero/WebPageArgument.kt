package app.hero

/**
 * Argument keys of WebPageFragment; each key is prefixed with the fragment's class name.
 */
enum class WebPageArgument {
    TITLE,
    URL,
    CONTENT,
    REFRESHABLE,
    POST,
    DISPLAYATTRIBUTES;

    fun key(): String = WebPageFragment::class.java.name + "." + name.lowercase()
}
