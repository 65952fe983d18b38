package com.vallera.branovan.android.sdk.model;

import java.util.List;

/**
 * Time slots in which an offer can be used, per weekday.
 */
public interface OfferAvailabilities {
    List<OfferAvailability> getFriday();

    List<OfferAvailability> getMonday();

    List<OfferAvailability> getSaturday();

    List<OfferAvailability> getSunday();

    List<OfferAvailability> getThursday();

    List<OfferAvailability> getTuesday();

    List<OfferAvailability> getWednesday();
}
