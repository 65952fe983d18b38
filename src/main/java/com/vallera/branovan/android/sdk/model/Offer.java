/*
 * Read-only view of an offer that is also a wallet item. It covers text and images, money values,
 * validity dates, locations, sites, status, blackouts and transaction rules.
 */
package com.vallera.branovan.android.sdk.model;

import android.location.Location;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Offer extends WalletItem {
    boolean getAdvert();

    /**
     * Amount and balance are boxed Doubles, so an implementation can return null where a value is
     * absent, unlike the primitive flags.
     */
    Double getAmount();

    OfferAvailabilities getAvailability();

    Double getBalance();

    Map<String, Blackout> getBlackouts();

    String getCampaignType();

    String getCode();

    Date getCreatedOn();

    String getCurrencyCode();

    String getDescription();

    Date getEnd();

    String getImageUri();

    Location getLocation();

    List<Location> getLocations();

    String getName();

    List<Object> getObjectives();

    String getOfferKey();

    Rating getOfferRating();

    String getPassbookUrl();

    Date getPublishedOn();

    Site getSite();

    List<String> getSiteGroups();

    Date getStart();

    OfferStatus getStatus();

    Date getStatusChanged();

    List<Tag> getTags();

    TermsAndConditions getTermsAndConditions();

    String getTimeZone();

    String getTransactionId();

    /**
     * Boxed like the money values, so null remains possible here.
     */
    Integer getTransactionLimit();

    TransactionType getTransactionType();

    boolean getVerificationRequired();

    Date getVoucherExpiry();

    Date getVoucherStart();

    boolean isGiftCard();

    boolean isMultiple();

    boolean isRewardOffer();

    boolean isWithdrawn();
}
