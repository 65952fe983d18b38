package com.vallera.branovan.android.sdk.model;

/**
 * A group of sites, known by its key.
 */
public interface SiteGroup {
    String getSiteGroupKey();
}
