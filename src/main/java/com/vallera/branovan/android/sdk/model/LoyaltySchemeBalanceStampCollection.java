package com.vallera.branovan.android.sdk.model;

/**
 * One stamp of a balance, tied to the site where it is collected.
 */
public interface LoyaltySchemeBalanceStampCollection {
    Site getSite();

    int getStamp();

    boolean isCollected();
}
