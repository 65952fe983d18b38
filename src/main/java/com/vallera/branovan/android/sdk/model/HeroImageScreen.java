package com.vallera.branovan.android.sdk.model;

/**
 * Named screens of the app as constants. Declaration order fixes each ordinal, so if ordinals are
 * stored, new values belong at the end.
 */
public enum HeroImageScreen {
    HOME,
    BROWSE,
    TAG,
    LOCATION,
    LOYALTY,
    OFFER,
    WALLET,
    TWITTER,
    FACEBOOK,
    WEB,
    MAP,
    ACCOUNT,
    BARCODE,
    PROMOTION,
    RESET_PASSWORD,
    VERIFICATION,
    EMAIL_VERIFICATION,
    RECHARGE,
    MEMBERSHIP,
    POINT,
    MENUBAR,
    HERO,
    INVITE,
    APPLICATION,
    RECOMMENDATIONS
}
