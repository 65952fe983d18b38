/*
 * Serves a blackout's day, start time and end time from string entries with a "b." prefix in a
 * wrapped Bundle. The Bundle is kept by reference, so later changes to it show through the
 * getters.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.Blackout;

public final class BlackoutBundle implements Blackout {
    public final Bundle bundle;

    public BlackoutBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override // com.vallera.branovan.android.sdk.model.Blackout
    public final String getDay() {
        // Bundle.getString returns null when the key is missing, and the other getters do the
        // same.
        return this.bundle.getString("b.day");
    }

    @Override // com.vallera.branovan.android.sdk.model.Blackout
    public final String getEndTime() {
        return this.bundle.getString("b.end");
    }

    @Override // com.vallera.branovan.android.sdk.model.Blackout
    public final String getStartTime() {
        return this.bundle.getString("b.start");
    }
}
