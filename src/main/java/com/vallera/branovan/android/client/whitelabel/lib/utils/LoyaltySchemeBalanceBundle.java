/*
 * Read-only LoyaltySchemeBalance that reads its scalar values from "lb."-prefixed Bundle entries
 * and takes the stamp list as a separate object. LoyaltySchemeBalanceBundler writes those same
 * keys and rebuilds the list before creating this wrapper, so the key names in both files must
 * stay in step.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.ArrayList;
import java.util.List;

public final class LoyaltySchemeBalanceBundle implements LoyaltySchemeBalance {
    public final Bundle bundle;
    /**
     * The list is returned as is by getStampCollection, so a caller that modifies it changes what
     * this balance reports.
     */
    public final ArrayList stampCollection;

    public LoyaltySchemeBalanceBundle(Bundle bundle, ArrayList stampCollection) {
        this.bundle = bundle;
        this.stampCollection = stampCollection;
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final String getDisplayValue() {
        return this.bundle.getString("lb.displayValue");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final String getPassbookUrl() {
        return this.bundle.getString("lb.passbookUrl");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final int getPointsTotal() {
        // Bundle.getInt returns 0 when the key is missing, so a missing total reads as zero
        // points.
        return this.bundle.getInt("lb.pointsTotal");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final List getStampCollection() {
        return this.stampCollection;
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final String getTransactionId() {
        return this.bundle.getString("lb.transactionId");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final String getWalletItemId() {
        return this.bundle.getString("lb.walletItemId");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
    public final WalletItem.State getWalletState() {
        Bundle bundle = this.bundle;
        // The state key is written only when the source balance had a state, so a missing key maps
        // back to null without calling WalletItem.State.from.
        if (bundle.containsKey("lb.walletItemState")) {
            return WalletItem.State.from(bundle.getString("lb.walletItemState"));
        }
        return null;
    }
}
