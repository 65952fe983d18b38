package com.vallera.branovan.android.sdk.model;

/**
 * How the stamps of a scheme are collected across its sites. Read and written by constant name.
 */
public enum LoyaltySchemeCollectionType {
    ANY,
    SURPRISE,
    ORDERED,
    UNIQUE
}
