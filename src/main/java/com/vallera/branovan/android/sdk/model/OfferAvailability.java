package com.vallera.branovan.android.sdk.model;

/**
 * One time slot in which an offer can be used. Times are kept as the text received.
 */
public interface OfferAvailability {
    String getDay();

    String getEndTime();

    String getStartTime();
}
