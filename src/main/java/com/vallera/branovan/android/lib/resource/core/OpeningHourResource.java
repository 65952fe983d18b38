/*
 * Holds one opening slot as three strings read from JSON and returns them through the OpeningHour
 * getters. None of them is parsed, so the day and the times keep whatever form the server used.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.OpeningHour;

import java.io.Serializable;

/**
 * One opening slot as read from JSON. Times are kept as the text received.
 */
public class OpeningHourResource implements OpeningHour, Serializable {

    /**
     * A null day or time means the JSON left it out.
     */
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
