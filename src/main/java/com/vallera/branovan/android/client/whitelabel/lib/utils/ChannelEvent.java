package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Events the app reports to the analytics event bus (WhiteLabelApplication.eventBus).
 */
public enum ChannelEvent {
    SIGN_IN,
    LOGOUT,
    APP_SWITCHED,
    RESOURCE_ADD_TO_GOOGLE_WALLET,
    PUSH_OPENED,
    RESOURCE_SAVE,
    RESOURCE_SAVED,
    RESOURCE_DELETED
}
