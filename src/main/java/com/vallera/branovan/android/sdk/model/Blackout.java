package com.vallera.branovan.android.sdk.model;

/**
 * A time slot in which an offer cannot be used. Times are kept as the text received.
 */
public interface Blackout {
    String getDay();

    String getEndTime();

    String getStartTime();
}
