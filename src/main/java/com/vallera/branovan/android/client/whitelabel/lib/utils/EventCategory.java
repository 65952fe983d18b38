package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Categories of the events the app tracks in its analytics.
 */
public enum EventCategory {
    SIGN_IN
}
