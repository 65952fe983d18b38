package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Events reported to the analytics event bus (WhiteLabelApplication.eventBus) when a membership
 * photo is taken with the camera or picked from the gallery.
 */
public enum TrackingEvent {
    MEMBERSHIP_PHOTO_CAMERA,
    MEMBERSHIP_PHOTO_PICKER
}
