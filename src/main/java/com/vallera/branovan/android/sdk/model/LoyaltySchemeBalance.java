/*
 * Balance of a loyalty scheme, itself a wallet item, given as a display string, an integer point
 * total and any stamp collections.
 */
package com.vallera.branovan.android.sdk.model;

import java.util.List;

public interface LoyaltySchemeBalance extends WalletItem {
    String getDisplayValue();

    String getPassbookUrl();

    int getPointsTotal();

    List<LoyaltySchemeBalanceStampCollection> getStampCollection();

    String getTransactionId();
}
