package com.vallera.branovan.android.sdk.model;

/**
 * State of a loyalty scheme. Read from JSON and bundles by constant name.
 */
public enum LoyaltySchemeState {
    CLOSED
}
