/*
 * Holds opening-hour entries for each weekday and for bank holidays and exposes them through the
 * OpeningHours interface. The setters store the given lists by reference. Each getter returns the
 * stored list or, when it was never set or was set to null, an immutable empty list. Callers can
 * therefore iterate without null checks but cannot add to that fallback list.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.OpeningHour;
import com.vallera.branovan.android.sdk.model.OpeningHours;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OpeningHoursResource implements OpeningHours, Serializable {

    /**
     * Fields are package-private and may stay null. A null field means no entries; the getters
     * hide it but never replace it.
     */
    List<OpeningHourResource> bankHolidays;
    List<OpeningHourResource> friday;
    List<OpeningHourResource> monday;
    List<OpeningHourResource> saturday;
    List<OpeningHourResource> sunday;
    List<OpeningHourResource> thursday;
    List<OpeningHourResource> tuesday;
    List<OpeningHourResource> wednesday;

    @Override
    public List<OpeningHour> getBankHolidays() {
        // The double cast through the raw List type reinterprets the same
        // List<OpeningHourResource> object as List<OpeningHour>, since Java rejects a direct cast
        // between those parameterized types. Nothing is copied, so changes made through the
        // original list show up here, and the other seven getters follow the same pattern.
        return (List<OpeningHour>) (List) (bankHolidays != null ? bankHolidays : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getFriday() {
        return (List<OpeningHour>) (List) (friday != null ? friday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getMonday() {
        return (List<OpeningHour>) (List) (monday != null ? monday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getSaturday() {
        return (List<OpeningHour>) (List) (saturday != null ? saturday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getSunday() {
        return (List<OpeningHour>) (List) (sunday != null ? sunday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getThursday() {
        return (List<OpeningHour>) (List) (thursday != null ? thursday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getTuesday() {
        return (List<OpeningHour>) (List) (tuesday != null ? tuesday : Collections.<OpeningHourResource>emptyList());
    }

    @Override
    public List<OpeningHour> getWednesday() {
        return (List<OpeningHour>) (List) (wednesday != null ? wednesday : Collections.<OpeningHourResource>emptyList());
    }

    /**
     * @param bankHolidays the bankHolidays to set
     */
    public void setBankHolidays(List<OpeningHourResource> bankHolidays) {
        // Passing null is allowed and makes getBankHolidays return an empty list. The list is kept
        // as given, so later changes by the caller are visible through the getter.
        this.bankHolidays = bankHolidays;
    }

    /**
     * @param friday the friday to set
     */
    public void setFriday(List<OpeningHourResource> friday) {
        this.friday = friday;
    }

    /**
     * @param monday the monday to set
     */
    public void setMonday(List<OpeningHourResource> monday) {
        this.monday = monday;
    }

    /**
     * @param saturday the saturday to set
     */
    public void setSaturday(List<OpeningHourResource> saturday) {
        this.saturday = saturday;
    }

    /**
     * @param sunday the sunday to set
     */
    public void setSunday(List<OpeningHourResource> sunday) {
        this.sunday = sunday;
    }

    /**
     * @param thursday the thursday to set
     */
    public void setThursday(List<OpeningHourResource> thursday) {
        this.thursday = thursday;
    }

    /**
     * @param tuesday the tuesday to set
     */
    public void setTuesday(List<OpeningHourResource> tuesday) {
        this.tuesday = tuesday;
    }

    /**
     * @param wednesday the wednesday to set
     */
    public void setWednesday(List<OpeningHourResource> wednesday) {
        this.wednesday = wednesday;
    }
}
