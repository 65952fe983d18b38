package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Events the screens report to the analytics event bus (WhiteLabelApplication.eventBus) when the
 * user saves an item or runs a search.
 */
public enum EventType {
    RESOURCE_SAVED,
    SEARCH
}
