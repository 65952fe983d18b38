package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * The themeable colours of the app. ThemeResources keeps one colour for each.
 *
 * [key] is the snake-case name that layouts may use as a colour key (findColorByKey also accepts
 * the constant's own name). [colorKey] is the key under which the configuration's
 * "overrideColours" map may give a colour string for the attribute.
 */
enum class ThemeAttr(val key: String) {
    primary("primary"),
    primaryDark("primary_dark"),
    accent("accent"),
    background("background"),
    textPrimary("text_primary"),
    textSecondary("text_secondary"),
    button("button"),
    separator("separator"),
    formSeparator("form_separator"),
    cardBase("card_base"),
    cardBasePast("card_base_past"),
    cardBaseFuture("card_base_future"),
    stampCounterBackground("stamp_counter_background"),
    stampCounterText("stamp_counter_text"),
    actionBarText("action_bar_text"),
    fabBackgroundTint("fab_background_tint"),
    bottomMenu("bottom_menu"),
    bottomMenuSelected("bottom_menu_selected"),
    bottomMenuTextSelected("bottom_menu_text_selected"),
    bottomMenuText("bottom_menu_text"),
    buttonText("button_text"),
    textButton("text_button"),
    progressIndicator("progress_indicator"),
    progressIndicatorTrack("progress_indicator_track"),
    haloStart("halo_start"),
    haloEnd("halo_end"),
    statusBarColor("status_bar_color"),
    transparent("transparent");

    val colorKey: String
        get() = name
}
