package com.vallera.branovan.android.sdk.model;

/**
 * Sex of a consumer; UNKNOWN stands for not given.
 */
public enum Sex {
    MALE,
    FEMALE,
    UNKNOWN
}
