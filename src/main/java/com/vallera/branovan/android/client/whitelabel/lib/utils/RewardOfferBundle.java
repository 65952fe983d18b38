/*
 * Serves four model interfaces from one Bundle: Address reads "a." keys, Attributes reads "at."
 * keys, TermsAndConditions reads "tc." keys, and RewardOffer reads "rof." keys. getName is the
 * only getter whose key depends on the type field; every other getter reads a fixed key. The
 * Bundle is kept by reference, and any getter for a missing string key returns null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.Address;
import com.vallera.branovan.android.sdk.model.Attributes;
import com.vallera.branovan.android.sdk.model.RewardOffer;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;

public final class RewardOfferBundle implements Address, Attributes, RewardOffer, TermsAndConditions {
    public final Bundle bundle;
    /**
     * Selects the source of getName: value 2 reads the reward offer name, and any other value
     * reads the terms name.
     */
    public final int type;

    public RewardOfferBundle(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final String getAddressLineOne() {
        return this.bundle.getString("a.l1");
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final String getAddressLineTwo() {
        return this.bundle.getString("a.l2");
    }

    @Override // com.vallera.branovan.android.sdk.model.Attributes
    public final String getBookingURL() {
        return this.bundle.getString("at.booking");
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final String getCity() {
        return this.bundle.getString("a.city");
    }

    @Override // com.vallera.branovan.android.sdk.model.TermsAndConditions
    public final String getDetails() {
        return this.bundle.getString("tc.details");
    }

    @Override // com.vallera.branovan.android.sdk.model.Attributes
    public final String getEventsURL() {
        return this.bundle.getString("at.events");
    }

    @Override // com.vallera.branovan.android.sdk.model.Attributes
    public final String getImage360URL() {
        return this.bundle.getString("at.image360");
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final double getLatitude() {
        // Bundle.getDouble returns 0.0 for a missing key, so a missing position reads as latitude
        // and longitude 0.0, the same as a real point there.
        return this.bundle.getDouble("a.lat");
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final double getLongitude() {
        return this.bundle.getDouble("a.lon");
    }

    @Override // com.vallera.branovan.android.sdk.model.TermsAndConditions
    public final String getName() {
        // For example, type 2 returns the value under rof.name, while type 1 or any other number
        // falls to tc.name.
        switch (this.type) {
            case 2:
                return this.bundle.getString("rof.name");
            default:
                return this.bundle.getString("tc.name");
        }
    }

    @Override // com.vallera.branovan.android.sdk.model.Address
    public final String getPostCode() {
        return this.bundle.getString("a.postCode");
    }

    @Override // com.vallera.branovan.android.sdk.model.RewardOffer
    public final String getRewardOfferKey() {
        // The key uses the RewardOffer prefix, so it is distinct from the terms entries even when
        // one Bundle holds both.
        return this.bundle.getString("rof.rewardOfferKey");
    }

    @Override // com.vallera.branovan.android.sdk.model.RewardOffer
    public final String getStampImageUrl() {
        return this.bundle.getString("rof.stampImageUrl");
    }

    @Override // com.vallera.branovan.android.sdk.model.Attributes
    public final String getTakeawayURL() {
        return this.bundle.getString("at.takeaway");
    }

    @Override // com.vallera.branovan.android.sdk.model.TermsAndConditions
    public final String getTermsAndConditionsKey() {
        // The terms key is read from tc.tc, not from a key named after the getter.
        return this.bundle.getString("tc.tc");
    }

    @Override // com.vallera.branovan.android.sdk.model.Attributes
    public final String getWebsiteURL() {
        return this.bundle.getString("at.website");
    }

    @Override // com.vallera.branovan.android.sdk.model.TermsAndConditions
    public final String getAccountKey() {
        return this.bundle.getString("tc.account");
    }
}
