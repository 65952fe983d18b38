/*
 * Adapts an OfferDeliveryResource to the Offer interface so a delivered offer can be handled like
 * any other Offer, for example when BranovanResource wraps it. Offer-level fields are read on each
 * call from the nested offer returned by delivery.getOffer(). Per-delivery fields come from the
 * delivery itself: transaction id, wallet item id, balance, status, creation and voucher dates,
 * wallet state, passbook URL, rating and verification flag. Only the blackouts are copied, once,
 * in the constructor. Location strings are turned into Location objects by BranovanUtils each time
 * they are asked for.
 */
package branovan.support;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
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

public final class OfferDeliveryWrapper implements Offer {

    public final OfferDeliveryResource delivery;
    /**
     * Snapshot of the nested offer's blackouts taken at construction, so later changes to the
     * resource's own map are not seen here. getBlackouts hands out this same mutable map, so a
     * caller's edits show up in every later call.
     */
    public final HashMap<String, Blackout> blackouts;

    /**
     * Both the resource and its nested offer must be non-null, since both are dereferenced here; a
     * null blackout map just leaves the copy empty.
     */
    public OfferDeliveryWrapper(OfferDeliveryResource resource) {
        this.delivery = resource;

        blackouts = new HashMap<String, Blackout>();
        if (resource.getOffer().getBlackouts() != null) {
            blackouts.putAll(resource.getOffer().getBlackouts());
        }
    }

    @Override
    public String getOfferKey() {
        return delivery.getOffer().getOfferKey();
    }

    @Override
    public String getName() {
        return delivery.getOffer().getName();
    }

    @Override
    public String getDescription() {
        return delivery.getOffer().getDescription();
    }

    @Override
    public Site getSite() {
        return delivery.getOffer().getSite();
    }

    @Override
    public String getImageUri() {
        return delivery.getOffer().getImageUrl();
    }

    @Override
    public Double getAmount() {
        return delivery.getOffer().getAmount();
    }

    @Override
    public TransactionType getTransactionType() {
        return delivery.getOffer().getTransactionType();
    }

    @Override
    public Date getStart() {
        return delivery.getOffer().getStart();
    }

    @Override
    public Date getEnd() {
        return delivery.getOffer().getEnd();
    }

    @Override
    public OfferAvailabilities getAvailability() {
        return delivery.getOffer().getAvailability();
    }

    @Override
    public List<Tag> getTags() {
        List<TagResource> resources = delivery.getOffer().getTags();
        // A null tag list becomes an immutable empty list; otherwise the same list object is
        // returned, cast through the raw List type, so no tags are copied or converted.
        return resources == null ? Collections.<Tag> emptyList() : (List<Tag>) (List) resources;
    }

    @Override
    public List<String> getSiteGroups() {
        return delivery.getOffer().getSiteGroupKeys();
    }

    @Override
    public String getCode() {
        return delivery.getOffer().getCode();
    }

    @Override
    public Integer getTransactionLimit() {
        return delivery.getOffer().getTransactionLimit();
    }

    @Override
    public String getTimeZone() {
        return delivery.getOffer().getTimeZone();
    }

    @Override
    public boolean isMultiple() {
        return delivery.getOffer().isMultiple();
    }

    @Override
    public TermsAndConditions getTermsAndConditions() {
        return delivery.getOffer().getTermsAndConditions();
    }

    @Override
    public boolean isGiftCard() {
        return delivery.getOffer().isGiftCard();
    }

    @Override
    public Map<String, Blackout> getBlackouts() {
        return blackouts;
    }

    @Override
    public boolean getAdvert() {
        return delivery.getOffer().getAdvert();
    }

    @Override
    public String getCampaignType() {
        return delivery.getOffer().getCampaignType();
    }

    @Override
    public Date getPublishedOn() {
        return delivery.getOffer().getPublishedOn();
    }

    @Override
    public String getCurrencyCode() {
        return delivery.getOffer().getCurrencyCode();
    }

    @Override
    public boolean isRewardOffer() {
        return delivery.getOffer().isRewardOffer();
    }

    @Override
    public List getObjectives() {
        return delivery.getOffer().getObjectives();
    }

    @Override
    public String getTransactionId() {
        // Read from the delivery rather than the offer; BranovanResource.equals compares this id
        // first and falls back to the offer key when it is null or differs.
        return delivery.getTransactionId();
    }

    @Override
    public String getWalletItemId() {
        return delivery.getWalletItemId();
    }

    @Override
    public Double getBalance() {
        return delivery.getBalance();
    }

    @Override
    public OfferStatus getStatus() {
        return delivery.getStatus();
    }

    @Override
    public Date getStatusChanged() {
        return delivery.getStatusChanged();
    }

    @Override
    public Date getCreatedOn() {
        return delivery.getCreatedOn();
    }

    @Override
    public WalletItem.State getWalletState() {
        return delivery.getWalletState();
    }

    @Override
    public String getPassbookUrl() {
        return delivery.getPassbookUrl();
    }

    @Override
    public Date getVoucherExpiry() {
        return delivery.getVoucherExpiry();
    }

    @Override
    public Date getVoucherStart() {
        return delivery.getVoucherStart();
    }

    @Override
    public Rating getOfferRating() {
        return delivery.getOfferRating();
    }

    @Override
    public boolean getVerificationRequired() {
        return delivery.getVerificationRequired();
    }

    @Override
    public List<Location> getLocations() {
        // Each "lat,lng" string becomes a Location, and a new list is built on every call. Entries
        // that do not split into exactly two parts are dropped, and a half that fails to parse
        // becomes 0. A null list gives an empty list. For example "51.5,-0.12" yields latitude
        // 51.5 and longitude -0.12, while "51.5" is skipped.
        return BranovanUtils.parseLocations(delivery.getOffer().getLocations());
    }

    @Override
    public Location getLocation() {
        // Same parsing for a single string; the result is null when the string is null or does not
        // split into exactly two parts.
        return BranovanUtils.parseLocation(delivery.getOffer().getLocation());
    }

    @Override
    public boolean isWithdrawn() {
        return delivery.getOffer().getWithdrawn();
    }
}
