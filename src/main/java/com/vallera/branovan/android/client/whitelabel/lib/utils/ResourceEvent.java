package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Events reported to the analytics event bus (WhiteLabelApplication.eventBus) when an item is
 * saved or deleted, or a consumer registers.
 */
public enum ResourceEvent {
    RESOURCE_SAVE,
    RESOURCE_DELETED,
    REGISTERED
}
