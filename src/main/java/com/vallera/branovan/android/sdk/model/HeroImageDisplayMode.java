package com.vallera.branovan.android.sdk.model;

/**
 * How a hero image's target is shown. Read and written by constant name; unknown names become
 * DEFAULT.
 */
public enum HeroImageDisplayMode {
    DEFAULT,
    WINDOWED,
    FULL_SCREEN,
    BROWSER_TAB,
    SHOW_MENU
}
