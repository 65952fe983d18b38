/*
 * Delegating base for Offer. Each method here is final and returns the same call on the wrapped
 * offer, so subclasses cannot change these answers. The class is abstract and is used only through
 * subclasses. The wrapped offer is fixed at construction, and each getter reads it at call time,
 * so changes inside that offer show through.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.location.Location;

import com.vallera.branovan.android.sdk.model.Blackout;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.OfferAvailabilities;
import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;
import com.vallera.branovan.android.sdk.model.TransactionType;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class OfferWrapper implements Offer {
    /**
     * Set once by the constructor; every getter below reads from it.
     */
    public final Offer offer;

    /**
     * No null check is made: a null offer fails with a NullPointerException only when a getter is
     * first called.
     */
    public OfferWrapper(Offer offer) {
        this.offer = offer;
    }

    @Override
    final public WalletItem.State getWalletState() {
        return offer.getWalletState();
    }

    @Override
    final public Double getBalance() {
        return offer.getBalance();
    }

    @Override
    final public boolean isGiftCard() {
        return offer.isGiftCard();
    }

    @Override
    final public boolean getVerificationRequired() {
        return offer.getVerificationRequired();
    }

    @Override
    final public String getWalletItemId() {
        return offer.getWalletItemId();
    }

    @Override
    final public String getPassbookUrl() {
        return offer.getPassbookUrl();
    }

    @Override
    final public Date getVoucherStart() {
        return offer.getVoucherStart();
    }

    @Override
    final public Date getVoucherExpiry() {
        return offer.getVoucherExpiry();
    }

    @Override
    final public String getCode() {
        return offer.getCode();
    }

    @Override
    final public boolean getAdvert() {
        return offer.getAdvert();
    }

    @Override
    final public OfferAvailabilities getAvailability() {
        return offer.getAvailability();
    }

    @Override
    final public boolean isMultiple() {
        return offer.isMultiple();
    }

    @Override
    final public OfferStatus getStatus() {
        return offer.getStatus();
    }

    @Override
    final public boolean isWithdrawn() {
        return offer.isWithdrawn();
    }

    @Override
    final public Rating getOfferRating() {
        return offer.getOfferRating();
    }

    @Override
    final public Date getCreatedOn() {
        return offer.getCreatedOn();
    }

    @Override
    final public Date getPublishedOn() {
        return offer.getPublishedOn();
    }

    @Override
    final public Date getStatusChanged() {
        return offer.getStatusChanged();
    }

    @Override
    final public List<Object> getObjectives() {
        return offer.getObjectives();
    }

    @Override
    final public String getCurrencyCode() {
        return offer.getCurrencyCode();
    }

    @Override
    final public Map<String, Blackout> getBlackouts() {
        return offer.getBlackouts();
    }

    @Override
    final public List<Tag> getTags() {
        return offer.getTags();
    }

    @Override
    final public TermsAndConditions getTermsAndConditions() {
        return offer.getTermsAndConditions();
    }

    @Override
    final public Date getStart() {
        return offer.getStart();
    }

    @Override
    final public Date getEnd() {
        return offer.getEnd();
    }

    @Override
    final public String getTimeZone() {
        return offer.getTimeZone();
    }

    @Override
    final public String getCampaignType() {
        return offer.getCampaignType();
    }

    @Override
    final public Integer getTransactionLimit() {
        return offer.getTransactionLimit();
    }

    @Override
    final public TransactionType getTransactionType() {
        return offer.getTransactionType();
    }

    @Override
    final public Site getSite() {
        return offer.getSite();
    }

    @Override
    final public List<String> getSiteGroups() {
        return offer.getSiteGroups();
    }

    @Override
    final public Location getLocation() {
        return offer.getLocation();
    }

    @Override
    final public Double getAmount() {
        return offer.getAmount();
    }

    @Override
    final public boolean isRewardOffer() {
        return offer.isRewardOffer();
    }

    @Override
    final public List<Location> getLocations() {
        return offer.getLocations();
    }

    @Override
    final public String getOfferKey() {
        return offer.getOfferKey();
    }

    @Override
    final public String getName() {
        return offer.getName();
    }

    @Override
    final public String getDescription() {
        return offer.getDescription();
    }

    @Override
    final public String getImageUri() {
        return offer.getImageUri();
    }

}
