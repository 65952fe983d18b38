package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.sdk.model.OfferAvailability;

import java.io.Serializable;

/**
 * One availability slot of an offer as read from JSON. Times are kept as the text received.
 */
public class OfferAvailabilityResource implements OfferAvailability, Serializable {

    private String day;
    private String startTime;
    private String endTime;

    @Override
    public String getDay() {
        return day;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
