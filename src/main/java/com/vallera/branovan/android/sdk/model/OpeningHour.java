package com.vallera.branovan.android.sdk.model;

/**
 * One opening slot of a site. Times are kept as the text received.
 */
public interface OpeningHour {
    String getDay();

    String getEndTime();

    String getStartTime();
}
