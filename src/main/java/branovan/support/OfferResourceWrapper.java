/*
 * Adapts a plain OfferResource, one with no delivery attached, to the Offer interface. Offer
 * fields, including the balance, are read through to the resource on each call, and blackouts are
 * copied once at construction. Location strings are parsed by BranovanUtils on every call. Each
 * delivery-specific getter returns null, or false for the verification flag, because the resource
 * has no such data.
 */
package branovan.support;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.lib.resource.incentifi.TagResource;
import com.vallera.branovan.android.sdk.model.Blackout;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Tag;
import com.vallera.branovan.android.sdk.model.OfferAvailabilities;
import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;
import com.vallera.branovan.android.sdk.model.TransactionType;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfferResourceWrapper implements Offer {

    public final OfferResource resource;
    /**
     * Copy of the resource's blackouts made in the constructor, so later changes to the resource's
     * map are not reflected. getBlackouts returns this same mutable map, so edits by one caller
     * are seen by all.
     */
    public final HashMap<String, Blackout> blackouts;

    /**
     * The resource must be non-null because it is dereferenced here; a null blackout map leaves
     * the copy empty.
     */
    public OfferResourceWrapper(OfferResource resource) {
        this.resource = resource;

        blackouts = new HashMap<String, Blackout>();
        if (resource.getBlackouts() != null) {
            blackouts.putAll(resource.getBlackouts());
        }
    }

    @Override
    public String getOfferKey() {
        return resource.getOfferKey();
    }

    @Override
    public String getName() {
        return resource.getName();
    }

    @Override
    public String getDescription() {
        return resource.getDescription();
    }

    @Override
    public Site getSite() {
        return resource.getSite();
    }

    @Override
    public String getImageUri() {
        return resource.getImageUrl();
    }

    @Override
    public Double getAmount() {
        return resource.getAmount();
    }

    @Override
    public TransactionType getTransactionType() {
        return resource.getTransactionType();
    }

    @Override
    public Date getStart() {
        return resource.getStart();
    }

    @Override
    public Date getEnd() {
        return resource.getEnd();
    }

    @Override
    public OfferAvailabilities getAvailability() {
        return resource.getAvailability();
    }

    @Override
    public List<Tag> getTags() {
        List<TagResource> resources = resource.getTags();
        // Null becomes an immutable empty list; otherwise the resource's own list is returned,
        // cast through the raw List type, with no copying or conversion.
        return resources == null ? Collections.<Tag> emptyList() : (List<Tag>) (List) resources;
    }

    @Override
    public List<String> getSiteGroups() {
        return resource.getSiteGroupKeys();
    }

    @Override
    public String getCode() {
        return resource.getCode();
    }

    @Override
    public Integer getTransactionLimit() {
        return resource.getTransactionLimit();
    }

    @Override
    public String getTimeZone() {
        return resource.getTimeZone();
    }

    @Override
    public boolean isMultiple() {
        return resource.isMultiple();
    }

    @Override
    public TermsAndConditions getTermsAndConditions() {
        return resource.getTermsAndConditions();
    }

    @Override
    public boolean isGiftCard() {
        return resource.isGiftCard();
    }

    @Override
    public Map<String, Blackout> getBlackouts() {
        return blackouts;
    }

    @Override
    public boolean getAdvert() {
        return resource.getAdvert();
    }

    @Override
    public String getCampaignType() {
        return resource.getCampaignType();
    }

    @Override
    public Date getPublishedOn() {
        return resource.getPublishedOn();
    }

    @Override
    public String getCurrencyCode() {
        return resource.getCurrencyCode();
    }

    @Override
    public boolean isRewardOffer() {
        return resource.isRewardOffer();
    }

    @Override
    public List getObjectives() {
        return resource.getObjectives();
    }

    @Override
    public String getTransactionId() {
        // Always null, so when BranovanResource.equals compares a wrapped instance it finds no
        // transaction id to match and decides by the offer key.
        return null;
    }

    @Override
    public String getWalletItemId() {
        return null;
    }

    @Override
    public Double getBalance() {
        // Unlike the other wallet-related getters, the balance is read from the resource instead
        // of being fixed to null.
        return resource.getBalance();
    }

    @Override
    public OfferStatus getStatus() {
        return null;
    }

    @Override
    public Date getStatusChanged() {
        return null;
    }

    @Override
    public Date getCreatedOn() {
        return null;
    }

    @Override
    public WalletItem.State getWalletState() {
        return null;
    }

    @Override
    public String getPassbookUrl() {
        return null;
    }

    @Override
    public Date getVoucherExpiry() {
        return null;
    }

    @Override
    public Date getVoucherStart() {
        return null;
    }

    @Override
    public Rating getOfferRating() {
        return null;
    }

    @Override
    public boolean getVerificationRequired() {
        // Fixed at false, in line with the null delivery fields around it.
        return false;
    }

    @Override
    public List<Location> getLocations() {
        // Builds a new list on each call. Strings that do not split on ',' into exactly two parts
        // are dropped, and unparsable halves become 0. For example "40.7,-74.0" gives latitude
        // 40.7 and longitude -74.0.
        return BranovanUtils.parseLocations(resource.getLocations());
    }

    @Override
    public Location getLocation() {
        // Returns null when the resource's location is null or does not split into exactly two
        // comma-separated parts.
        return BranovanUtils.parseLocation(resource.getLocation());
    }

    @Override
    public boolean isWithdrawn() {
        return resource.getWithdrawn();
    }
}
