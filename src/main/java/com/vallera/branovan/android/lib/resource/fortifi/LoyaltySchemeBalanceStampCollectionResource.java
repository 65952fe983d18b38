/*
 * Mutable holder for one balance stamp: setters fill each field, and the interface getters return
 * the values unchanged.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;

/**
 * One stamp of a balance as read from JSON. A stamp-collected push marks it collected.
 */
public class LoyaltySchemeBalanceStampCollectionResource implements LoyaltySchemeBalanceStampCollection {

    private SiteResource site;
    /**
     * Stays 0, and collected false, until the setters run.
     */
    private int stamp;
    private boolean collected;

    @Override
    public SiteResource getSite() {
        // Returns SiteResource, a narrower type than the interface's Site, so callers of this
        // class get the concrete object.
        return site;
    }

    @Override
    public int getStamp() {
        return stamp;
    }

    @Override
    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setSite(SiteResource site) {
        this.site = site;
    }

    public void setStamp(int stamp) {
        this.stamp = stamp;
    }
}
