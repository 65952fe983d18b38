/*
 * Tag backed by a Bundle: the name is read from "t.name" and the key from "t.key", and either
 * getter returns null when its entry is absent.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.Tag;

public final class BundleTag implements Tag {
    public final Bundle bundle;

    public BundleTag(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final String getName() {
        return bundle.getString("t.name");
    }

    @Override
    public final String getTagKey() {
        return bundle.getString("t.key");
    }
}
