/*
 * Holds one site address as plain fields that JSON reading fills through the setters, and returns
 * them through the Address getters. No field is checked or changed on the way in or out.
 * Serializable lets it be written out together with any object that holds it.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.Address;

import java.io.Serializable;

/**
 * Site address as read from JSON. Absent coordinates read as 0.
 */
public class AddressResource implements Address, Serializable {

    /**
     * String parts stay null when absent from the JSON.
     */
    private String addressLineOne;
    private String addressLineTwo;
    private String city;
    private String postCode;
    /**
     * As primitives, a real point at 0,0 can't be told apart from a missing one.
     */
    private double latitude;
    private double longitude;

    /**
     * SiteListAdapter joins this line and the city for its rows, skipping null or blank parts.
     */
    @Override
    public String getAddressLineOne() {
        return addressLineOne;
    }

    @Override
    public String getAddressLineTwo() {
        return addressLineTwo;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getPostCode() {
        return postCode;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        this.addressLineTwo = addressLineTwo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
