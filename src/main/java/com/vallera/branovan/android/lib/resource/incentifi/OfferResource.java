/*
 * Holds an offer's details for JSON mapping with Jackson: identity and keys, amounts, dates,
 * location, weekday availability, blackouts, channels, tags and terms. The getters for channel
 * keys, channels, objectives and site group keys return an empty list when the field is null,
 * while locations and tags return null as stored. Delivery construction writes objectives, code
 * and end onto an instance. JSON output renames the gift card flag and drops a null uri.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import com.vallera.branovan.android.lib.resource.core.ChannelResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.sdk.model.TransactionType;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OfferResource {

    private String accountKey;

    private boolean advert;

    private Double amount;

    /**
     * Weekday lists, each read back as an empty list when unset.
     */
    private OfferAvailabilitiesResource availability;

    private Double balance;

    /**
     * Map of blackouts, returned as stored and null when unset.
     */
    private Map<String, BlackoutResource> blackouts;

    private String campaignType;

    private List<String> channelKeys;

    private List<ChannelResource> channels;

    private String code;

    private String currencyCode;

    private String description;

    private Date end;

    private boolean giftCard;

    /**
     * Boxed Long, so an id that was never set is null and prints as id=null in toString.
     */
    private Long id;

    private String imageUrl;

    private Double latitude;

    private String location;

    private List<String> locations;

    private Double longitude;

    private boolean multiple;

    private String name;

    /**
     * Untyped list; the delivery constructor fills it with the wallet's objectives.
     */
    private List<Object> objectives;

    private String offerKey;

    private Date publishedOn;

    boolean rewardOffer;

    private SiteResource site;

    private List<String> siteGroupKeys;

    private Date start;

    private List<TagResource> tags;

    private TermsAndConditionsResource termsAndConditions;

    private String timeZone;

    /**
     * Nullable Integer, so an unset limit reads as null rather than zero.
     */
    private Integer transactionLimit;

    private TransactionType transactionType;

    private String type;

    private URI uri;

    /**
     * Primitive flags such as withdrawn, advert and multiple read false until set.
     */
    private boolean withdrawn;

    public String getAccountKey() {
        return accountKey;
    }

    public boolean getAdvert() {
        return advert;
    }

    public Double getAmount() {
        return amount;
    }

    public OfferAvailabilitiesResource getAvailability() {
        return availability;
    }

    public Double getBalance() {
        return balance;
    }

    public Map<String, BlackoutResource> getBlackouts() {
        return blackouts;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public List<String> getChannelKeys() {
        // Returns an immutable empty list when no keys are set, so callers can loop without a null
        // check but cannot add to that result.
        return channelKeys != null ? channelKeys : Collections.<String>emptyList();
    }

    /**
     * Because the getter never returns null, NON_NULL never leaves this field out: unset channels
     * are written as an empty array.
     */
    @JsonInclude(Include.NON_NULL)
    public List<ChannelResource> getChannels() {
        return channels != null ? channels : Collections.<ChannelResource>emptyList();
    }

    public String getCode() {
        return code;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public Date getEnd() {
        return end;
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Unlike the list getters with a fallback, this one returns null when nothing is set.
     */
    public List<String> getLocations() {
        return locations;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public List<Object> getObjectives() {
        // A null field yields an immutable empty list, the same fallback as channel keys and site
        // group keys.
        return objectives == null ? Collections.<Object>emptyList() : objectives;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public Date getPublishedOn() {
        return publishedOn;
    }

    public SiteResource getSite() {
        return site;
    }

    public List<String> getSiteGroupKeys() {
        return siteGroupKeys != null ? siteGroupKeys : Collections.<String>emptyList();
    }

    public Date getStart() {
        return start;
    }

    /**
     * Returns null when unset, with no empty-list fallback.
     */
    public List<TagResource> getTags() {
        return tags;
    }

    public TermsAndConditionsResource getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getTransactionLimit() {
        return transactionLimit;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public String getType() {
        return type;
    }

    /**
     * A null uri is left out of the JSON output.
     */
    @JsonInclude(Include.NON_NULL)
    public URI getUri() {
        return uri;
    }

    public boolean getWithdrawn() {
        return withdrawn;
    }

    /**
     * Jackson writes this getter under the JSON name giftVoucher instead of giftCard.
     */
    @JsonProperty("giftVoucher")

    public boolean isGiftCard() {
        return giftCard;
    }


    public boolean isMultiple() {
        return multiple;
    }

    /**
     * rewardOffer is package-private, unlike the other fields, so classes in this package can read
     * it without this getter.
     */
    public boolean isRewardOffer() {
        return rewardOffer;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAdvert(boolean advert) {
        this.advert = advert;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Keeps the availability object by reference; its own getters handle unset days.
     */
    public void setAvailability(OfferAvailabilitiesResource availability) {
        this.availability = availability;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setBlackouts(Map<String, BlackoutResource> blackouts) {
        this.blackouts = blackouts;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }


    public void setChannelKeys(List<String> channelKeys) {
        this.channelKeys = channelKeys;
    }

    public void setChannels(List<ChannelResource> channels) {
        this.channels = channels;
    }

    /**
     * The delivery constructor sets this to the wallet's voucher code, replacing any code the
     * offer had.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The delivery constructor calls this with the voucher expiry when one exists.
     */
    public void setEnd(Date end) {
        this.end = end;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsGiftCard(boolean isGiftCard) {
        this.giftCard = isGiftCard;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Storing null is allowed; getObjectives then returns an empty list.
     */
    public void setObjectives(List<Object> objectives) {
        this.objectives = objectives;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    public void setPublishedOn(Date publishedOn) {
        this.publishedOn = publishedOn;
    }

    public void setRewardOffer(boolean rewardOffer) {
        this.rewardOffer = rewardOffer;
    }

    public void setSite(SiteResource site) {
        this.site = site;
    }

    /**
     * Stores the list as given; null makes getSiteGroupKeys return an empty list.
     */
    public void setSiteGroupKeys(List<String> siteGroupKeys) {
        this.siteGroupKeys = siteGroupKeys;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setTags(List<TagResource> tags) {
        this.tags = tags;
    }

    public void setTermsAndConditions(
            TermsAndConditionsResource termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTransactionLimit(Integer transactionLimit) {
        this.transactionLimit = transactionLimit;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public void setWithdrawn(boolean withdrawn) {
        this.withdrawn = withdrawn;
    }

    /**
     * Lists only id, description, amount, code, time zone, start, end and uri; name, keys and the
     * other fields are left out.
     */
    @Override
    public String toString() {
        return "OfferResource [id=" + id + ", description=" + description
                + ", amount=" + amount + ", code=" + code + ", timeZone="
                + timeZone + ", start=" + getStart() + ", end=" + getEnd()
                + ", uri=" + uri + "]";
    }



}
