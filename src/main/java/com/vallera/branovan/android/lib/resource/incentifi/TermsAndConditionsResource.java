/*
 * Mutable holder for terms and conditions: setters store four strings as given, and the
 * TermsAndConditions getters return them unchanged, with no checks or defaults.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.sdk.model.TermsAndConditions;

import java.io.Serializable;

/**
 * Terms and conditions as read from JSON.
 */
public class TermsAndConditionsResource implements TermsAndConditions, Serializable {

    /**
     * Each field stays null until its setter runs; all are Strings, so default serialization
     * covers the whole object.
     */
    private String termsAndConditionsKey;
    private String accountKey;
    private String name;
    private String details;

    @Override
    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTermsAndConditionsKey() {
        return termsAndConditionsKey;
    }

    /**
     * Setters overwrite the stored value, so null or empty text replaces what was there.
     */
    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTermsAndConditionsKey(String termsAndConditionsKey) {
        this.termsAndConditionsKey = termsAndConditionsKey;
    }
}
