package com.vallera.branovan.android.sdk.model;

import java.util.List;

/**
 * Opening slots of a site per weekday, plus bank holidays.
 */
public interface OpeningHours {
    List<OpeningHour> getBankHolidays();

    List<OpeningHour> getFriday();

    List<OpeningHour> getMonday();

    List<OpeningHour> getSaturday();

    List<OpeningHour> getSunday();

    List<OpeningHour> getThursday();

    List<OpeningHour> getTuesday();

    List<OpeningHour> getWednesday();
}
