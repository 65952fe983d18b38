package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * Names under which screens are reported to analytics.
 */
object ScreenNames {

    /**
     * The screen name for a fragment class name: "Fragment" at the end is dropped and the rest is
     * written in lower case with underscores, so "OfferListFragment" gives "offer_list".
     */
    @JvmStatic
    fun forClass(className: String): String {
        val name = className.removeSuffix("Fragment").ifEmpty { className }
        return name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
    }
}
