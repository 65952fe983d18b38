/*
 * Presents an existing Offer as deleted without altering it. getStatus always answers DELETED, and
 * every other getter forwards to the wrapped offer on each call. DeleteOfferCommand uses it when
 * the offer to delete is not found in local storage, so listeners still receive an offer whose
 * status matches the deletion.
 */
package com.vallera.branovan.android.lib.command.impl;

import android.location.Location;

import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.OfferAvailabilities;
import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;
import com.vallera.branovan.android.sdk.model.TransactionType;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
* The DeletedOfferWrapper is a very simple implementation that returns deleted label for getStatus.
*
*/
public final class DeletedOfferWrapper implements Offer {

    /**
     * Held by reference, not copied, so later changes to the wrapped offer show through every
     * forwarding getter. If it is null, every getter except getStatus throws NullPointerException.
     */
    public final Offer offer;

    /**
     * We set the status to deleted in this wrapper.
     */
    public DeletedOfferWrapper(Offer offer) {

        this.offer = offer;
    }

    @Override
    public boolean getAdvert() {

        return offer.getAdvert();
    }

    @Override
    public Double getAmount() {

        return offer.getAmount();
    }

    @Override
    public OfferAvailabilities getAvailability() {

        return offer.getAvailability();
    }

    @Override
    public Double getBalance() {

        return offer.getBalance();
    }

    @Override
    public Map getBlackouts() {

        // The raw Map is the very object the wrapped offer returns, so any change a caller makes
        // to it lands there too.
        return offer.getBlackouts();
    }

    @Override
    public String getCampaignType() {

        return offer.getCampaignType();
    }

    @Override
    public String getCode() {

        return offer.getCode();
    }

    @Override
    public Date getCreatedOn() {

        return offer.getCreatedOn();
    }

    @Override
    public String getCurrencyCode() {

        return offer.getCurrencyCode();
    }

    @Override
    public String getDescription() {

        return offer.getDescription();
    }

    @Override
    public Date getEnd() {

        return offer.getEnd();
    }

    @Override
    public String getImageUri() {

        return offer.getImageUri();
    }

    @Override
    public Location getLocation() {

        return offer.getLocation();
    }

    @Override
    public List getLocations() {

        return offer.getLocations();
    }

    @Override
    public String getName() {

        return offer.getName();
    }

    @Override
    public List getObjectives() {

        return offer.getObjectives();
    }

    @Override
    public String getOfferKey() {

        // The key and transaction id pass through unchanged, so a deleted wrapper still identifies
        // the same offer as the one it wraps.
        return offer.getOfferKey();
    }

    @Override
    public Rating getOfferRating() {

        return offer.getOfferRating();
    }

    @Override
    public String getPassbookUrl() {

        return offer.getPassbookUrl();
    }

    @Override
    public Date getPublishedOn() {

        return offer.getPublishedOn();
    }

    @Override
    public Site getSite() {

        return offer.getSite();
    }

    @Override
    public List getSiteGroups() {

        return offer.getSiteGroups();
    }

    @Override
    public Date getStart() {

        return offer.getStart();
    }

    @Override
    public OfferStatus getStatus() {

        // The only getter that ignores the wrapped offer; being a constant, it holds even when the
        // wrapped offer is null or reports another status.
        return OfferStatus.DELETED;
    }

    @Override
    public Date getStatusChanged() {

        // Still the wrapped offer's change time, so it can predate the DELETED status reported by
        // getStatus.
        return offer.getStatusChanged();
    }

    @Override
    public List getTags() {

        return offer.getTags();
    }

    @Override
    public TermsAndConditions getTermsAndConditions() {

        return offer.getTermsAndConditions();
    }

    @Override
    public String getTimeZone() {

        return offer.getTimeZone();
    }

    @Override
    public String getTransactionId() {

        return offer.getTransactionId();
    }

    @Override
    public Integer getTransactionLimit() {

        return offer.getTransactionLimit();
    }

    @Override
    public TransactionType getTransactionType() {

        return offer.getTransactionType();
    }

    @Override
    public boolean getVerificationRequired() {

        return offer.getVerificationRequired();
    }

    @Override
    public Date getVoucherExpiry() {

        return offer.getVoucherExpiry();
    }

    @Override
    public Date getVoucherStart() {

        return offer.getVoucherStart();
    }

    @Override
    public String getWalletItemId() {

        return offer.getWalletItemId();
    }

    @Override
    public WalletItem.State getWalletState() {

        // Passed through as is, so the wallet state may disagree with the DELETED status above.
        return offer.getWalletState();
    }

    @Override
    public boolean isGiftCard() {

        return offer.isGiftCard();
    }

    @Override
    public boolean isMultiple() {

        return offer.isMultiple();
    }

    @Override
    public boolean isRewardOffer() {

        return offer.isRewardOffer();
    }

    @Override
    public boolean isWithdrawn() {

        // The withdrawn flag is forwarded, not derived from the deleted status, so a deleted
        // wrapper can report false here.
        return offer.isWithdrawn();
    }
}
