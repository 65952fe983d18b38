package com.vallera.branovan.android.lib.resource.core;

/**
 * The account (merchant) that a consumer or hero image belongs to, known by its key (the key that
 * SiteResource.accountKey holds).
 */
public class AccountResource {

    private String accountKey;

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }
}
