/*
 * Wraps a single site group key, filled from JSON through the setter and read through the
 * SiteGroup getter; the key is null until set.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.SiteGroup;

import java.io.Serializable;

/**
 * Site group as read from JSON.
 */
public class SiteGroupResource implements SiteGroup, Serializable {

    private String siteGroupKey;

    @Override
    public String getSiteGroupKey() {
        return siteGroupKey;
    }

    public void setSiteGroupKey(String siteGroupKey) {
        this.siteGroupKey = siteGroupKey;
    }
}
