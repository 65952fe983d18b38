package com.vallera.branovan.android.sdk.model;

/**
 * Postal address of a site, with its coordinates.
 */
public interface Address {
    String getAddressLineOne();

    String getAddressLineTwo();

    String getCity();

    double getLatitude();

    double getLongitude();

    String getPostCode();
}
