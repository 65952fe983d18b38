package com.vallera.branovan.android.sdk.model;

/**
 * Terms and conditions attached to an offer or loyalty scheme.
 */
public interface TermsAndConditions {
    String getAccountKey();

    String getDetails();

    String getName();

    String getTermsAndConditionsKey();
}
