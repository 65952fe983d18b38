/*
 * Holds an offer's availability as one list per weekday and exposes each day through the
 * OfferAvailability interface it implements. Setters store lists of the concrete resource type.
 * Each getter returns the stored list viewed as a list of the interface type, or an immutable
 * empty list when that day was never set, so callers never see null.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.sdk.model.OfferAvailabilities;
import com.vallera.branovan.android.sdk.model.OfferAvailability;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OfferAvailabilitiesResource implements OfferAvailabilities, Serializable {

    /**
     * Each day's list stays null until its setter runs; the matching getter turns that null into
     * an empty list at read time instead of storing one.
     */
    List<OfferAvailabilityResource> friday;
    List<OfferAvailabilityResource> monday;
    List<OfferAvailabilityResource> saturday;
    List<OfferAvailabilityResource> sunday;
    List<OfferAvailabilityResource> thursday;
    List<OfferAvailabilityResource> tuesday;
    List<OfferAvailabilityResource> wednesday;

    @Override
    public List<OfferAvailability> getFriday() {
        final List<OfferAvailability> result;
        if (this.friday != null) {
            // Java generics are invariant, so the list is cast through Object in an unchecked
            // cast. The same list instance is returned, not a copy, and an element that is not an
            // OfferAvailability would only fail with ClassCastException when a caller reads it.
            result = (List<OfferAvailability>)(Object)this.friday;
        } else {
            // Collections.emptyList is immutable, so adding to the list returned for an unset day
            // throws UnsupportedOperationException, while a set day's list can be changed through
            // the getter.
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getMonday() {
        final List<OfferAvailability> result;
        if (this.monday != null) {
            result = (List<OfferAvailability>)(Object)this.monday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getSaturday() {
        final List<OfferAvailability> result;
        if (this.saturday != null) {
            result = (List<OfferAvailability>)(Object)this.saturday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getSunday() {
        final List<OfferAvailability> result;
        if (this.sunday != null) {
            result = (List<OfferAvailability>)(Object)this.sunday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getThursday() {
        final List<OfferAvailability> result;
        if (this.thursday != null) {
            result = (List<OfferAvailability>)(Object)this.thursday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getTuesday() {
        final List<OfferAvailability> result;
        if (this.tuesday != null) {
            result = (List<OfferAvailability>)(Object)this.tuesday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public List<OfferAvailability> getWednesday() {
        final List<OfferAvailability> result;
        if (this.wednesday != null) {
            result = (List<OfferAvailability>)(Object)this.wednesday;
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Setters keep the caller's list by reference, so later changes to it show up through the
     * getter; passing null makes the getter return an empty list again.
     */
    public void setFriday(List<OfferAvailabilityResource> friday) {
        this.friday = friday;
    }

    public void setMonday(List<OfferAvailabilityResource> monday) {
        this.monday = monday;
    }

    public void setSaturday(List<OfferAvailabilityResource> saturday) {
        this.saturday = saturday;
    }

    public void setSunday(List<OfferAvailabilityResource> sunday) {
        this.sunday = sunday;
    }

    public void setThursday(List<OfferAvailabilityResource> thursday) {
        this.thursday = thursday;
    }

    public void setTuesday(List<OfferAvailabilityResource> tuesday) {
        this.tuesday = tuesday;
    }

    public void setWednesday(List<OfferAvailabilityResource> wednesday) {
        this.wednesday = wednesday;
    }
}
