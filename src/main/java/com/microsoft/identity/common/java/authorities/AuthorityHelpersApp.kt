/*
 * Resolves one theme colour into colours under key: the configuration's overrideColours are copied
 * once into a string cache, then attr's colour key is looked up and parsed, keeping defaultColor
 * when absent or unparsable.
 */
package com.microsoft.identity.common.java.authorities

import android.graphics.Color

import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources

import java.util.EnumMap
import java.util.HashMap

import timber.log.Timber

/*
 * The helpers of AuthorityHelpers.kt that the app calls; those that reach library internals stay
 * in AuthorityHelpersExt.kt.
 */

fun putThemeColour(resources: ThemeResources, attr: ThemeAttr, defaultColor: Int, colours: EnumMap<ThemeAttr, Int>, key: ThemeAttr) {
    val settings = resources.configuration
    // A null configuration leaves the cache null, so a later call tries again.
    if (settings.cache == null) {
        val configuration = settings.configuration
        if (configuration != null) {
            val overrides = configuration.asMap()["overrideColours"] as Map<*, *>?
            settings.cache = HashMap<String, String>()
            if (overrides != null && !overrides.isEmpty()) {
                for ((overrideKey, overrideValue) in overrides.entries) {
                    settings.cache!!.put(overrideKey as String, overrideValue!!.toString())
                }
            }
        }
    }
    val cache = settings.cache
    val color = cache?.get(attr.colorKey) as String?
    var lockColor = defaultColor
    if (color != null) {
        try {
            // A bad string such as "red!" is logged and defaultColor kept.
            lockColor = Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Could not parse color string: %s", color)
        }
    }
    colours[key] = lockColor
}
