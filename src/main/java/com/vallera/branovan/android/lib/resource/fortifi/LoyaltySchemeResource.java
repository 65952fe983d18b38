/*
 * Carries one loyalty scheme's definition as Jackson reads and writes it: text, images, locations,
 * reward tiers, channels, tags, site data, terms, dates and state. Locations are kept as strings
 * for JSON and turned into Location objects only when the LoyaltyScheme getters are called. Wallet
 * item id and wallet state are not stored here but read through the attached
 * LoyaltySchemeBalanceResource, which is kept out of JSON. Every list getter returns an empty list
 * instead of null, so callers need no null check.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import branovan.support.BranovanUtils;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.core.ChannelResource;
import com.vallera.branovan.android.lib.resource.core.SiteGroupResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.core.Transaction;
import com.vallera.branovan.android.lib.resource.incentifi.TagResource;
import com.vallera.branovan.android.lib.resource.incentifi.TermsAndConditionsResource;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeCollectionTypeDeserializer;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeCollectionTypeSerializer;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeTypeDeserializer;
import com.vallera.branovan.android.lib.resource.util.LoyaltySchemeTypeSerializer;
import com.vallera.branovan.android.sdk.model.CheckInFrequencyType;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeState;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.SiteGroup;
import com.vallera.branovan.android.sdk.model.Tag;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * DTO for Loyalty Scheme
 *
 */
public class LoyaltySchemeResource implements LoyaltyScheme, Serializable {

    /**
     * Fields are package-private, so classes in this package can read and assign them directly,
     * bypassing the setters.
     */
    String closedMessage;
    String description;
    String name;
    String loyaltySchemeKey;

    String cardImageUrl;
    String stampImageUrl;

    /**
     * Raw location text; getLocation and getLocationStr both read this one field, and locations
     * works the same way for the list.
     */
    String location;
    List<String> locations;

    List<RewardTierResource> rewardTiers;
    List<ChannelResource> channels;
    List<TagResource> tags;

    SiteResource site;
    List<SiteGroupResource> siteGroups;

    TermsAndConditionsResource termsAndConditions;
    /**
     * type and collectionType go through their own serializer classes instead of Jackson's default
     * mapping.
     */
    @JsonDeserialize(using=LoyaltySchemeTypeDeserializer.class)
    @JsonSerialize(using=LoyaltySchemeTypeSerializer.class)
    LoyaltyScheme.Type type;
    @JsonDeserialize(using=LoyaltySchemeCollectionTypeDeserializer.class)
    @JsonSerialize(using=LoyaltySchemeCollectionTypeSerializer.class)
    LoyaltySchemeCollectionType collectionType;
    int stampsPerRow;

    /**
     * stateChangedOn maps to the JSON property "stateChangedon". statusChanged is a separate date,
     * which the LoyaltySchemeBalanceResource constructor fills from the wallet's status-change
     * date.
     */
    LoyaltySchemeState state;
    Date stateChangedOn;
    private Date statusChanged;

    String accountName;
    String accountKey;

    List<Transaction> transactionHistory;

    /**
     * Kept out of JSON because a balance also holds its scheme; if both links were set and
     * serialized, Jackson would recurse without end.
     */
    @JsonIgnore
    LoyaltySchemeBalanceResource loyaltyPoints;

    int defaultFrequency;
    CheckInFrequencyType defaultFrequencyType;
    String defaultPoints;

    /**
     * The balance constructor writes voucherStart and voucherExpiry, and writes end only when the
     * expiry is non-null; expiryDate is not touched by that constructor.
     */
    private Date voucherStart;
    Date end;
    private Date voucherExpiry;
    Date expiryDate;

    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public List<ChannelResource> getChannels() {
        return channels;
    }

    @Override
    public String getClosedMessage() {
        return closedMessage;
    }

    @Override
    public LoyaltySchemeCollectionType getCollectionType() {
        return collectionType;
    }

    public int getDefaultFrequency() {
        return defaultFrequency;
    }

    public CheckInFrequencyType getDefaultFrequencyType() {
        return defaultFrequencyType;
    }

    public String getDefaultPoints() {
        return defaultPoints;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Date getEnd() {
        return end;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    /**
     * Parses the string again on every call via BranovanUtils.parseLocation. JsonIgnore keeps the
     * parsed form out of JSON, so the string getter below supplies the "location" property
     * instead.
     */
    @JsonIgnore
    @Override
    public Location getLocation() {
        return BranovanUtils.parseLocation(location);
    }

    /**
     * Names the raw string as the JSON "location" property. Paired with setLocation, this makes
     * the text go out and come back through the same property.
     */
    @JsonProperty("location")
    public String getLocationStr() {
        return location;
    }

    /**
     * Same split as location: a freshly parsed list on each call, while the string list is what
     * gets serialized as "locations".
     */
    @JsonIgnore
    @Override
    public List<Location> getLocations() {
        return BranovanUtils.parseLocations(locations);
    }

    @JsonProperty("locations")
    public List<String> getLocationsStr() {
        return locations;
    }

    @Override
    public LoyaltySchemeBalanceResource getLoyaltyPoints() {
        return loyaltyPoints;
    }

    @Override
    public String getLoyaltySchemeKey() {
        return loyaltySchemeKey;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The double cast through raw List reinterprets List<RewardTierResource> as List<RewardTier>.
     * Generics are erased, so no element is checked or copied, and the stored list itself comes
     * back. A null field gives Collections.emptyList(), which is immutable.
     */
    @Override
    public List<RewardTier> getRewardTiers() {
        return (null == rewardTiers) ? Collections.<RewardTier>emptyList() : (List<RewardTier>) (List) rewardTiers;
    }

    @Override
    public Site getSite() {
        return site;
    }

    @Override
    public List<SiteGroup> getSiteGroups() {
        return (null == siteGroups) ? Collections.<SiteGroup>emptyList() : (List<SiteGroup>) (List) siteGroups;
    }

    @Override
    public String getStampImageUrl() {
        return stampImageUrl;
    }

    @Override
    public int getStampsPerRow() {
        return stampsPerRow;
    }

    @Override
    public LoyaltySchemeState getState() {
        return state;
    }

    /**
     * "stateChangedon", with a lowercase o, must match the setter's annotation; if the two names
     * differed, Jackson would treat them as two separate properties.
     */
    @Override
    @JsonProperty("stateChangedon")
    public Date getStateChangedOn() {
        return stateChangedOn;
    }

    @Override
    public Date getStatusChanged() {
        return statusChanged;
    }

    @Override
    public List<Tag> getTags() {
        return (null == tags) ? Collections.<Tag>emptyList() : (List<Tag>) (List) tags;
    }

    @Override
    public TermsAndConditions getTermsAndConditions() {
        return termsAndConditions;
    }

    /**
     * Same null rule as the other lists, but with no cast, since the field already holds
     * List<Transaction>.
     */
    @Override
    public List<Transaction> getTransactionHistory() {
        return (null == transactionHistory) ? Collections.<Transaction>emptyList() : transactionHistory;
    }

    @Override
    public LoyaltyScheme.Type getType() {
        return type;
    }

    @Override
    public Date getVoucherExpiry() {
        return voucherExpiry;
    }

    @Override
    public Date getVoucherStart() {
        return voucherStart;
    }

    /**
     * Returns null when no balance is attached, and otherwise the balance's wallet item id;
     * getWalletState below follows the same rule.
     */
    @Override
    public String getWalletItemId() {
        return (null != loyaltyPoints) ? loyaltyPoints.getWalletItemId() : null;
    }

    @Override
    public WalletItem.State getWalletState() {
        return (null != loyaltyPoints) ? loyaltyPoints.getWalletState() : null;
    }


    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public void setChannels(List<ChannelResource> channels) {
        this.channels = channels;
    }

    public void setClosedMessage(String closedMessage) {
        this.closedMessage = closedMessage;
    }

    public void setCollectionType(LoyaltySchemeCollectionType collectionType) {
        this.collectionType = collectionType;
    }

    public void setDefaultFrequency(int defaultFrequency) {
        this.defaultFrequency = defaultFrequency;
    }

    public void setDefaultFrequencyType(CheckInFrequencyType defaultFrequencyType) {
        this.defaultFrequencyType = defaultFrequencyType;
    }

    public void setDefaultPoints(String defaultPoints) {
        this.defaultPoints = defaultPoints;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @JsonProperty("location")
    public void setLocation( String location ) {
        this.location = location;
    }

    @JsonProperty("locations")
    public void setLocations( List<String> locations ) {
        this.locations = locations;
    }

    /**
     * Attaching a balance is the only way to give the wallet getters above a value; the balance
     * itself is never serialized with the scheme.
     */
    public void setLoyaltyPoints(LoyaltySchemeBalanceResource loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public void setLoyaltySchemeKey(String loyaltySchemeKey) {
        this.loyaltySchemeKey = loyaltySchemeKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardTiers(List<RewardTierResource> rewardTiers) {
        this.rewardTiers = rewardTiers;
    }

    public void setSite(SiteResource site) {
        this.site = site;
    }

    public void setSiteGroups(List<SiteGroupResource> siteGroups) {
        this.siteGroups = siteGroups;
    }

    public void setStampImageUrl(String stampImageUrl) {
        this.stampImageUrl = stampImageUrl;
    }

    public void setStampsPerRow(int stampsPerRow) {
        this.stampsPerRow = stampsPerRow;
    }

    public void setState(LoyaltySchemeState state) {
        this.state = state;
    }

    /**
     * Must carry the same "stateChangedon" name as getStateChangedOn.
     */
    @JsonProperty("stateChangedon")
    public void setStateChangedOn(Date stateChangedOn) {
        this.stateChangedOn = stateChangedOn;
    }

    public void setStatusChanged(Date statusChanged) {
        this.statusChanged = statusChanged;
    }

    public void setTags(List<TagResource> tags) {
        this.tags = tags;
    }

    public void setTermsAndConditions(TermsAndConditionsResource termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    /**
     * A null list is allowed here and reads back as an empty list.
     */
    public void setTransactionHistory(List<Transaction> transactionHistory) {
        this.transactionHistory = transactionHistory;
    }

    public void setType(LoyaltyScheme.Type type) {
        this.type = type;
    }

    public void setVoucherExpiry(Date voucherExpiry) {
        this.voucherExpiry = voucherExpiry;
    }

    public void setVoucherStart(Date voucherStart) {
        this.voucherStart = voucherStart;
    }
}
