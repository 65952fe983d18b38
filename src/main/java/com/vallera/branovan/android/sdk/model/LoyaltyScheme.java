/*
 * Read-only view of a loyalty scheme that is also a wallet item. It exposes naming and images,
 * validity dates, locations and sites, reward tiers, the current balance and the transaction
 * history. The nested Type tells stamp, point and stored-value schemes apart, and has UNKNOWN as a
 * further value.
 */
package com.vallera.branovan.android.sdk.model;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.core.Transaction;

import java.util.Date;
import java.util.List;

public interface LoyaltyScheme extends WalletItem {
    public enum Type {
        STAMP,
        POINT,
        STORED_VALUE,
        UNKNOWN
    }

    String getAccountName();

    String getCardImageUrl();

    String getClosedMessage();

    LoyaltySchemeCollectionType getCollectionType();

    String getDescription();

    @Deprecated
    Date getEnd();

    Date getExpiryDate();

    Location getLocation();

    List<Location> getLocations();

    LoyaltySchemeBalance getLoyaltyPoints();

    String getLoyaltySchemeKey();

    String getName();

    List<RewardTier> getRewardTiers();

    Site getSite();

    List<SiteGroup> getSiteGroups();

    String getStampImageUrl();

    int getStampsPerRow();

    LoyaltySchemeState getState();

    Date getStateChangedOn();

    Date getStatusChanged();

    List<Tag> getTags();

    TermsAndConditions getTermsAndConditions();

    List<Transaction> getTransactionHistory();

    Type getType();

    Date getVoucherExpiry();

    Date getVoucherStart();

    /**
     * Redeclared from WalletItem so that loyalty schemes expose the wallet id and state through
     * this interface as well.
     */
    @Override
    String getWalletItemId();

    @Override
    WalletItem.State getWalletState();
}
