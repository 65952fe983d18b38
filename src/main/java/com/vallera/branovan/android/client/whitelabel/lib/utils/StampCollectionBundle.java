/*
 * Read-only LoyaltySchemeBalanceStampCollection backed by "lsc."-prefixed Bundle entries, with the
 * site stored as a nested Bundle.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.branovan.android.sdk.model.Site;

public final class StampCollectionBundle implements LoyaltySchemeBalanceStampCollection {
    public final Bundle bundle;

    public StampCollectionBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection
    public final Site getSite() {
        // Each call builds a new ModelUtils.SiteBundler over the nested Bundle stored under
        // lsc.site.
        return new ModelUtils.SiteBundler(this.bundle.getBundle("lsc.site")).getSite();
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection
    public final int getStamp() {
        // A missing stamp reads as 0 and a missing collected flag reads as false, the Bundle
        // defaults.
        return this.bundle.getInt("lsc.stamp");
    }

    @Override // com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection
    public final boolean isCollected() {
        return this.bundle.getBoolean("lsc.collected");
    }
}
