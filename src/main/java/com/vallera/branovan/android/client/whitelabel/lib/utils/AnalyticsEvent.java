package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Events reported to the analytics event bus (WhiteLabelApplication.eventBus) when a menu item is
 * clicked, the user navigates to a site, registration is cancelled or an item is deleted.
 */
public enum AnalyticsEvent {
    MENU_CLICKED,
    NAVIGATE,
    REGISTRATION_CANCELLED,
    RESOURCE_DELETE
}
