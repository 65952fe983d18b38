/*
 * Converts a loyalty balance to a Bundle and back. The balance constructor writes each scalar
 * under an "lb." key and each stamp collection as a numbered nested Bundle. The Bundle constructor
 * reads the numbered entries back into a list and wraps the list and the Bundle in a
 * LoyaltySchemeBalanceBundle. A null input to either constructor leaves both fields null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;

import java.util.ArrayList;

import timber.log.Timber;

public final class LoyaltySchemeBalanceBundler {
    public final Bundle bundle;
    public final LoyaltySchemeBalance balance;

    public LoyaltySchemeBalanceBundler(LoyaltySchemeBalance loyaltySchemeBalance) {
        this.balance = loyaltySchemeBalance;
        if (loyaltySchemeBalance != null) {
            Bundle bundle = new Bundle();
            this.bundle = bundle;
            bundle.putString("lb.transactionId", loyaltySchemeBalance.getTransactionId());
            if (loyaltySchemeBalance.getStampCollection() != null) {
                int i = 0;
                for (LoyaltySchemeBalanceStampCollection collection : loyaltySchemeBalance.getStampCollection()) {
                    // Collections are stored under lb.collection0, lb.collection1 and so on with
                    // no gaps. For example, three collections give keys 0 to 2, and reading them
                    // back stops at the missing key lb.collection3.
                    bundle.putBundle("lb.collection" + i, new ModelUtils.LoyaltySchemeBalanceStampCollectionBundler(collection).getBundle());
                    i++;
                }
            }
            bundle.putInt("lb.pointsTotal", loyaltySchemeBalance.getPointsTotal());
            bundle.putString("lb.passbookUrl", loyaltySchemeBalance.getPassbookUrl());
            bundle.putString("lb.walletItemId", loyaltySchemeBalance.getWalletItemId());
            // The state is stored as its enum name() string and only when present, which lets the
            // reader tell a missing state apart.
            if (loyaltySchemeBalance.getWalletState() != null) {
                bundle.putString("lb.walletItemState", loyaltySchemeBalance.getWalletState().name());
            }
            bundle.putString("lb.displayValue", loyaltySchemeBalance.getDisplayValue());
            // Returning here keeps the final bundle field from being assigned a second time below.
            return;
        }
        this.bundle = null;
    }

    public LoyaltySchemeBalanceBundler(Bundle bundle) {
        this.bundle = bundle;
        if (bundle != null) {
            // The log line prints the whole Bundle at verbose level.
            Timber.v("Scheme balance init bundle is:" + bundle);
            int i = 0;
            ArrayList collections = new ArrayList();
            // The loop reads indices upward until the first missing key; a gap in the numbering
            // would drop every entry after it.
            while (true) {
                if (!bundle.containsKey("lb.collection" + i)) {
                    // The balance keeps this same Bundle instance rather than a copy.
                    this.balance = new LoyaltySchemeBalanceBundle(bundle, collections);
                    return;
                }
                collections.add(new ModelUtils.LoyaltySchemeBalanceStampCollectionBundler(bundle.getBundle("lb.collection" + i)).getCollection());
                i++;
            }
        } else {
            this.balance = null;
        }
    }
}
