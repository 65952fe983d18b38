package com.vallera.branovan.android.sdk.model;

/**
 * Unit of a loyalty scheme's default check-in frequency. No code names a constant, so none is
 * defined; the field can only be read as null.
 */
public enum CheckInFrequencyType {
}
