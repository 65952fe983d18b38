package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import com.microsoft.identity.common.java.authorities.a_2
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import java.util.EnumMap

/**
 * Colours are resolved once, at construction. Later edits to colors affect every reader of this
 * instance.
 */
class ThemeResources(val context: Context, val configuration: AppSettings) {
    val colors = EnumMap<ThemeAttr, Int>(ThemeAttr::class.java)
    val overrides = HashMap<String, String>()

    init {
        // Resolve the colour of each attribute from its default colour resource
        a_2.u(this, ThemeAttr.primary, 2131100537, colors, ThemeAttr.primary)
        a_2.u(this, ThemeAttr.primaryDark, 2131100538, colors, ThemeAttr.primaryDark)
        a_2.u(this, ThemeAttr.accent, 2131099673, colors, ThemeAttr.accent)
        a_2.u(this, ThemeAttr.background, 2131099679, colors, ThemeAttr.background)
        a_2.u(this, ThemeAttr.textPrimary, 2131100592, colors, ThemeAttr.textPrimary)
        a_2.u(this, ThemeAttr.textSecondary, 2131100593, colors, ThemeAttr.textSecondary)
        a_2.u(this, ThemeAttr.button, 2131099702, colors, ThemeAttr.button)
        a_2.u(this, ThemeAttr.separator, 2131100567, colors, ThemeAttr.separator)
        a_2.u(this, ThemeAttr.formSeparator, 2131099838, colors, ThemeAttr.formSeparator)
        a_2.u(this, ThemeAttr.cardBase, 2131099715, colors, ThemeAttr.cardBase)
        // Past and future cards use the same resource as cardBase, so they start out identical.
        a_2.u(this, ThemeAttr.cardBasePast, 2131099715, colors, ThemeAttr.cardBasePast)
        a_2.u(this, ThemeAttr.cardBaseFuture, 2131099715, colors, ThemeAttr.cardBaseFuture)
        a_2.u(this, ThemeAttr.stampCounterBackground, 2131100574, colors, ThemeAttr.stampCounterBackground)
        a_2.u(this, ThemeAttr.stampCounterText, 2131100578, colors, ThemeAttr.stampCounterText)
        a_2.u(this, ThemeAttr.actionBarText, 2131099676, colors, ThemeAttr.actionBarText)
        a_2.u(this, ThemeAttr.fabBackgroundTint, 2131099832, colors, ThemeAttr.fabBackgroundTint)
        a_2.u(this, ThemeAttr.bottomMenu, 2131099687, colors, ThemeAttr.bottomMenu)
        a_2.u(this, ThemeAttr.bottomMenuSelected, 2131099690, colors, ThemeAttr.bottomMenuSelected)
        a_2.u(this, ThemeAttr.bottomMenuTextSelected, 2131099690, colors, ThemeAttr.bottomMenuTextSelected)
        a_2.u(this, ThemeAttr.bottomMenuText, 2131099690, colors, ThemeAttr.bottomMenuText)
        a_2.u(this, ThemeAttr.buttonText, 2131099710, colors, ThemeAttr.buttonText)
        a_2.u(this, ThemeAttr.textButton, 2131100591, colors, ThemeAttr.textButton)
        a_2.u(this, ThemeAttr.progressIndicator, 2131100598, colors, ThemeAttr.progressIndicator)
        a_2.u(this, ThemeAttr.progressIndicatorTrack, 2131100598, colors, ThemeAttr.progressIndicatorTrack)
        a_2.u(this, ThemeAttr.haloStart, 2131099679, colors, ThemeAttr.haloStart)
        a_2.u(this, ThemeAttr.haloEnd, 2131100537, colors, ThemeAttr.haloEnd)
        // Must run after primary is resolved, and "!!" throws if primary has no entry.
        colors[ThemeAttr.statusBarColor] = colors[ThemeAttr.primary]!!
        colors[ThemeAttr.transparent] = 0x00000000

        // Read overrides
        val overrideText =
            configuration.configuration.asMap()["overrideText"] as Map<*, *>?
        val overrides = HashMap<String, String>()
        if (overrideText != null) {
            for ((key, value) in overrideText) {
                // Keys must be Strings or the cast throws. Values are stringified, so a null value
                // becomes the text "null".
                overrides[key as String] = "$value"
            }
        }
        this.overrides.putAll(overrides)
    }

    fun getColor(key: ThemeAttr): Int {
        // An attribute with no stored colour gives 0.
        val rv: Int = colors.get(key) ?: 0
        return rv
    }

    fun findColorByKey(key: String?): Int? {
        if (key != null) {
            xd.d_2.a.b("Looking for key: %s", key)
            for (attr in ThemeAttr.values()) {
                // Matches either the enum name or its key. The first match in declaration order
                // wins, and a match with no colour still returns null.
                if ((attr.name == key) || (attr.key == key)) {
                    xd.d_2.a.b("Looking for key: %s MATCH", key)
                    return colors[attr]
                }
            }
        }
        return null
    }

    /**
     * Overrides are keyed by the resource entry name, not the id. An unknown id makes
     * getResourceEntryName throw Resources.NotFoundException.
     */
    fun getText(stringResource: Int): String {
        val key = context.resources.getResourceEntryName(stringResource)
        var value = overrides[key]
        if (value == null) {
            value = context.getString(stringResource)
        }
        return value
    }
}
