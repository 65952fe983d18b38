/*
 * Builds the app's colour table and text-override table once, at construction, from context
 * resources and the AppSettings configuration. init fills colors through putThemeColour for each
 * attribute, starting from its default colour, then adds two derived entries and loads the text
 * overrides. getColor, findColorByKey and getText only read these tables afterwards, so nothing
 * picks up configuration changes made after construction.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import android.content.Context
import com.microsoft.identity.common.java.authorities.putThemeColour
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import java.util.EnumMap

class ThemeResources(val context: Context, val configuration: AppSettings) {
    /**
     * The EnumMap holds one resolved ARGB colour per ThemeAttr.
     */
    val colors = EnumMap<ThemeAttr, Int>(ThemeAttr::class.java)
    /**
     * This map goes from a string resource's entry name to the text that replaces it.
     */
    val overrides = HashMap<String, String>()

    init {
        // Resolve the colour of each attribute from its default colour resource; the resource is
        // read here, so defaultColor is a colour value, not a resource id
        putThemeColour(this, ThemeAttr.primary, context.getColor(2131100537), colors, ThemeAttr.primary)
        putThemeColour(this, ThemeAttr.primaryDark, context.getColor(2131100538), colors, ThemeAttr.primaryDark)
        putThemeColour(this, ThemeAttr.accent, context.getColor(2131099673), colors, ThemeAttr.accent)
        putThemeColour(this, ThemeAttr.background, context.getColor(2131099679), colors, ThemeAttr.background)
        putThemeColour(this, ThemeAttr.textPrimary, context.getColor(2131100592), colors, ThemeAttr.textPrimary)
        putThemeColour(this, ThemeAttr.textSecondary, context.getColor(2131100593), colors, ThemeAttr.textSecondary)
        putThemeColour(this, ThemeAttr.button, context.getColor(2131099702), colors, ThemeAttr.button)
        putThemeColour(this, ThemeAttr.separator, context.getColor(2131100567), colors, ThemeAttr.separator)
        putThemeColour(this, ThemeAttr.formSeparator, context.getColor(2131099838), colors, ThemeAttr.formSeparator)
        putThemeColour(this, ThemeAttr.cardBase, context.getColor(2131099715), colors, ThemeAttr.cardBase)
        // The three card attributes start from the same default colour resource, as do the
        // bottom-menu text and selection attributes and both progress attributes.
        putThemeColour(this, ThemeAttr.cardBasePast, context.getColor(2131099715), colors, ThemeAttr.cardBasePast)
        putThemeColour(this, ThemeAttr.cardBaseFuture, context.getColor(2131099715), colors, ThemeAttr.cardBaseFuture)
        putThemeColour(this, ThemeAttr.stampCounterBackground, context.getColor(2131100574), colors, ThemeAttr.stampCounterBackground)
        putThemeColour(this, ThemeAttr.stampCounterText, context.getColor(2131100578), colors, ThemeAttr.stampCounterText)
        putThemeColour(this, ThemeAttr.actionBarText, context.getColor(2131099676), colors, ThemeAttr.actionBarText)
        putThemeColour(this, ThemeAttr.fabBackgroundTint, context.getColor(2131099832), colors, ThemeAttr.fabBackgroundTint)
        putThemeColour(this, ThemeAttr.bottomMenu, context.getColor(2131099687), colors, ThemeAttr.bottomMenu)
        putThemeColour(this, ThemeAttr.bottomMenuSelected, context.getColor(2131099690), colors, ThemeAttr.bottomMenuSelected)
        putThemeColour(this, ThemeAttr.bottomMenuTextSelected, context.getColor(2131099690), colors, ThemeAttr.bottomMenuTextSelected)
        putThemeColour(this, ThemeAttr.bottomMenuText, context.getColor(2131099690), colors, ThemeAttr.bottomMenuText)
        putThemeColour(this, ThemeAttr.buttonText, context.getColor(2131099710), colors, ThemeAttr.buttonText)
        putThemeColour(this, ThemeAttr.textButton, context.getColor(2131100591), colors, ThemeAttr.textButton)
        putThemeColour(this, ThemeAttr.progressIndicator, context.getColor(2131100598), colors, ThemeAttr.progressIndicator)
        putThemeColour(this, ThemeAttr.progressIndicatorTrack, context.getColor(2131100598), colors, ThemeAttr.progressIndicatorTrack)
        putThemeColour(this, ThemeAttr.haloStart, context.getColor(2131099679), colors, ThemeAttr.haloStart)
        putThemeColour(this, ThemeAttr.haloEnd, context.getColor(2131100537), colors, ThemeAttr.haloEnd)
        // This must run after the primary entry is stored, because the status bar copies whatever
        // primary resolved to. The !! throws if primary is missing.
        colors[ThemeAttr.statusBarColor] = colors[ThemeAttr.primary]!!
        // Zero alpha makes this colour fully transparent.
        colors[ThemeAttr.transparent] = 0x00000000

        // Read overrides
        val overrideText =
            configuration.configuration.asMap()["overrideText"] as Map<*, *>?
        val overrides = HashMap<String, String>()
        if (overrideText != null) {
            for ((key, value) in overrideText) {
                // Keys must be strings or the cast throws. Values go through a string template, so
                // the number 3 becomes "3" and a null value becomes "null".
                overrides[key as String] = "$value"
            }
        }
        // The loop fills a local map with the same name as the field, and its entries are then
        // copied into the field.
        this.overrides.putAll(overrides)
    }

    fun getColor(key: ThemeAttr): Int {
        // An attribute with no stored colour reads as 0, which is the same value as the
        // transparent entry.
        val rv: Int = colors.get(key) ?: 0
        return rv
    }

    /**
     * The key may match either a constant's enum name or its key property, and the first match in
     * declaration order wins. The result is null for a null key, for no match, or for a matching
     * attribute that has no colour stored.
     */
    fun findColorByKey(key: String?): Int? {
        if (key != null) {
            Timber.d("Looking for key: %s", key)
            for (attr in ThemeAttr.values()) {
                if ((attr.name == key) || (attr.key == key)) {
                    Timber.d("Looking for key: %s MATCH", key)
                    return colors[attr]
                }
            }
        }
        return null
    }

    fun getText(stringResource: Int): String {
        // getResourceEntryName throws Resources.NotFoundException for an unknown id. Overrides are
        // matched on the entry name, so a resource named login_title paired with an override for
        // login_title returns the override text instead of the resource string.
        val key = context.resources.getResourceEntryName(stringResource)
        var value = overrides[key]
        if (value == null) {
            value = context.getString(stringResource)
        }
        return value
    }
}
