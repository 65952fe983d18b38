/*
 * Wraps a Bundle as a site group whose only field, the group key, is read from sg.key on each call
 * and is null when absent.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.SiteGroup;

public final class SiteGroupBundle implements SiteGroup
{
    public final Bundle bundle;

    public SiteGroupBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getSiteGroupKey()
    {
        return bundle.getString("sg.key");
    }
}
