package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.location.Location;

import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is just a light wrapper class to get around inevitable usage of instanceof,
 * providing common interface for common attributes of Offer/LoyaltyScheme/Site.
 * Holds the instance only but provides common views of possibly different models.
 */
public final class Displayable implements Serializable {
    /**
     * The public constructor accepts any object. Only wrap() limits items to Offer, LoyaltyScheme
     * or Site. For any other item the getters return null, false or an empty list.
     */
    public final Object item;
    public Site site;

    public Displayable(Object item) {
        this.item = item;
    }

    /**
     * creates displayable from object param, accepts Offer, LoyaltyScheme or Site objects.
     * A Displayable param is unwrapped and its item wrapped again.
     * Returns null for null or unsupported items.
     */
    public static Displayable wrap(Object item) {
        // A null item is logged and yields null, so callers of wrap must null-check the result.
        if (item == null) {
            Timber.e("Cannot create resource displayable for null item!");
            return null;
        }
        // A Displayable is unwrapped recursively, so a wrapper never holds another wrapper.
        if (item instanceof Displayable) {
            return Displayable.wrap(((Displayable) item).item);
        } else if (Offer.class.isAssignableFrom(item.getClass())) {
            return new Displayable(item);
        } else if (LoyaltyScheme.class.isAssignableFrom(item.getClass())) {
            return new Displayable(item);
        } else if (Site.class.isAssignableFrom(item.getClass())) {
            return new Displayable(item);
        }
        Timber.e("Cannot create displayable from class:" + item +
                " not implemented?");
        return null;
    }

    /**
     * Get name/title of the displayable can be Offer, Loyalty or Site
     */
    public final String getName() {
        if (isOffer()) {
            return ((Offer) item).getName();
        } else if (isLoyaltyScheme()) {
            return ((LoyaltyScheme) item).getName();
        } else if (isSite()) {
            return ((Site) item).getName();
        }
        return null;
    }

    /**
     * Site of the offer or loyalty scheme, or the site itself.
     */
    public final Site getSite2() {
        // For offers and schemes this is their own site and may be null.
        if (isOffer()) {
            return ((Offer) item).getSite();
        } else if (isLoyaltyScheme()) {
            return ((LoyaltyScheme) item).getSite();
        } else if (isSite()) {
            return (Site) item;
        }
        return null;
    }

    /**
     * if the offer is claimable, or the loyalty scheme has a points balance.
     */
    public final boolean hasPoints() {

        // A scheme counts as having points whenever a balance object exists, even with zero
        // points. Sites always give false.
        if (isOffer()) {
            return AppUtils.isClaimable((Offer) item);
        } else if (isLoyaltyScheme()) {
            return ((LoyaltyScheme) item).getLoyaltyPoints() != null;
        } else {
            return false;
        }

    }

    /**
     * Get offerkey/loyschemekey/sitekey generic key <br/>
     */
    public final String getKey() {
        if (isOffer()) {
            return ((Offer) item).getOfferKey();
        } else if (isLoyaltyScheme()) {
            return ((LoyaltyScheme) item).getLoyaltySchemeKey();
        } else if (isSite()) {
            return ((Site) item).getSiteKey();

        } else {
            Timber.e("unhandled object type: " + item.getClass() + " cannot return key, might cause errors");
            return null;
        }
    }

    /**
     * get the code for displayable can be offer or LoyaltyScheme
     */
    public final String getCode2() {
        // For a scheme this is the balance's transaction id, or null when there is no balance.
        // Sites give null.
        if (isOffer()) {
            return ((Offer) item).getCode();
        } else {
            if (isLoyaltyScheme()) {
                LoyaltySchemeBalance loyaltyPoints = ((LoyaltyScheme) item).getLoyaltyPoints();
                if (loyaltyPoints != null) {
                    return loyaltyPoints.getTransactionId();
                }
                return null;
            }

            return null;
        }
    }

    /**
     * Get description from the  item
     */
    public final String getDescription2() {
        if (isOffer()) {

            return ((Offer) item).getDescription();

        } else if (isLoyaltyScheme()) {

            return ((LoyaltyScheme) item).getDescription();

        } else if (isSite()) {
            return ((Site) item).getDescription();
        }
        return null;
    }

    /**
     * get the location of the item, can be offer, LoyaltyScheme or Site
     */
    public final Location getLocation3() {
        if (isOffer()) {

            return ((Offer) item).getLocation();
        } else if (isLoyaltyScheme()) {
            return ((LoyaltyScheme) item).getLocation();
        } else if (isSite()) {
            return ((Site) item).getLocation();
        }
        return null;
    }

    public final boolean isSite() {
        return item != null && Site.class.isAssignableFrom(item.getClass());
    }

    /* @return locations of the item, or empty list */
    public final List getLocations2() {
        // Never returns null. A Site gives at most one location. The empty and singleton lists are
        // immutable, so callers must not add to the result.
        List places = null;
        if (isOffer()) {

            places = ((Offer) item).getLocations();
        } else if (isLoyaltyScheme()) {
            places = ((LoyaltyScheme) item).getLocations();
        } else if (isSite()) {
            //there should be only one place
            Location theplace = getLocation3();
            if (theplace != null)
                places = Collections.singletonList(theplace);
        }
        return places == null ? Collections.emptyList() : places;
    }

    /**
     * return the image url according to the items can be Offer,LoyaltySchem or Site
     */
    public final String getImageUrl2() {
        String imageUrl = null;
        if (isOffer()) {
            imageUrl = ((Offer) item).getImageUri();
        }
        if (isLoyaltyScheme()) {
            imageUrl = (((LoyaltyScheme) item).getCardImageUrl());
        } else if (isSite()) {
            imageUrl = (((Site) item).getImageUrl());
        }
        return imageUrl;

    }

    public final boolean isOffer() {
        return item != null && Offer.class.isAssignableFrom(item.getClass());
    }

    public final boolean isLoyaltyScheme() {
        return item != null && LoyaltyScheme.class.isAssignableFrom(item.getClass());
    }

    /**
     * compares offers by transaction id, or by offer key when either has none;
     * other items are compared by isSameAs.
     */
    public final boolean matches(Displayable other) {
        // Unlike isSameAs, this falls back to the offer key when only one offer has a transaction
        // id, and it ignores sites. For example, txn "t1" against a null txn with the same key
        // matches here but not in isSameAs.
        boolean same;
        if (isOffer() && other.isOffer()) {
            Offer a = (Offer) item;
            Offer b = (Offer) other.item;
            if (a.getTransactionId() != null && b.getTransactionId() != null) {
                same = a.getTransactionId().equals(b.getTransactionId());
            } else {
                same = a.getOfferKey().equals(b.getOfferKey());
            }
        } else {
            same = isSameAs(other);
        }
        return same;
    }


    /**
     * @param other
     * @return true if they basically same
     */
    public final boolean isSameAs(Displayable other) {
        boolean same;
        if (isOffer() && other.isOffer()) {
            Offer a = (Offer) item;
            Offer b = (Offer) other.item;
            if (a != null && b != null) {
                // Transaction ids decide only when both are present. Both absent falls back to the
                // key. Exactly one present means different.
                if (a.getTransactionId() != null && b.getTransactionId() != null) {
                    same = a.getTransactionId().equals(b.getTransactionId());
                } else if (a.getTransactionId() == null && b.getTransactionId() == null) {
                    same = a.getOfferKey().equals(b.getOfferKey());
                } else {
                    same = false;
                }

                // Site keys can only turn a match into a mismatch, and only when both offers have
                // a site.
                if (same && a.getSite() != null && b.getSite() != null) {
                    same = a.getSite().getSiteKey().equals(b.getSite().getSiteKey());
                }
                Timber.d("Comparing:" + a.getName() + " vs " + b.getName()
                                + " result:" + same
                );
            } else {
                same = false;
            }
        } else if (isLoyaltyScheme() && other.isLoyaltyScheme()) {
            LoyaltyScheme a = (LoyaltyScheme) item;
            LoyaltyScheme b = (LoyaltyScheme) other.item;
            // Schemes are compared by scheme key alone.
            same = a != null && b != null &&
                    a.getLoyaltySchemeKey().equals(b.getLoyaltySchemeKey());
        } else if (isSite() && other.isSite()) {
            // Sites are compared by site key alone.
            Site a = getSite2();
            Site b = other.getSite2();
            same = a.getSiteKey().equals(b.getSiteKey());

        } else {
            same = false;
        }
        Timber.d("isSame: " + this + " other:" + other + " res:" + same);
        return same;
    }

    /**
     * @return one-liner description, based on class and id
     */
    @Override
    public final String toString() {
        final StringBuilder b = new StringBuilder();
        if (isOffer()) {
            Offer offer = (Offer) item;
            b.append("Displayable Offer: [")
                    .append("name: ").append(offer.getName())
                    .append("transId: ").append(offer.getTransactionId())
                    .append(" key: ").append(offer.getOfferKey())
                    .append(" status: ").append(offer.getStatus());
        } else if (isLoyaltyScheme()) {
            LoyaltyScheme ls = (LoyaltyScheme) item;
            b.append("Displayable LoyaltyScheme: [")
                    .append("name: ").append(ls.getName());
        } else if (isSite()) {
            Site site = (Site) item;
            b.append("Displayable Site: [")
                    .append("name: ").append(site.getName());
        }
        // The "saved" field prints hasPoints(), for all item types.
        b.append(" saved: ").append(this.hasPoints()).append("]");
        return b.toString();
    }


    /**
     * @return list of up to max items. quite expensive
     */
    public final List<Displayable> getNearbyItems(int max, ArrayList<Site> sites, Location location) {
        // max must not be negative, because the ArrayList capacity constructor throws on a
        // negative value.
        List<Displayable> res = new ArrayList<>(max);
        // Only offers and schemes with null or empty site groups take this branch. Sites and
        // grouped items fall through.
        if ((isLoyaltyScheme() && (((LoyaltyScheme) item).getSiteGroups() == null
                || ((LoyaltyScheme) item).getSiteGroups().size() == 0))
                || (isOffer() && (((Offer) item).getSiteGroups() == null
                || ((Offer) item).getSiteGroups().size() == 0))) {
            // no site groups: just return the closest sites
            ArrayList nearbySites = AppUtils.filterDisplayables(sites);
            // Sorts in place by distance to location, so the first max entries are the closest.
            AppUtils.sortByLocation(nearbySites, location);
            for (int i = 0; i < max && i < nearbySites.size(); i++) {
                res.add((Displayable) nearbySites.get(i));
            }

            // When no sites are found, the item's own site is the fallback, if it has one.
            if (res.isEmpty() && getSite2() != null) {
                res.add(Displayable.wrap(getSite2()));
            }
            return res;


        }

        //get sites, and find the sites that have same location and return them
        //is quite expensive, as should iterate all lists
        if (getLocations2().isEmpty() && getSite2() != null) {
            // An item without locations returns only its own site and skips the costly scan.
            res.add(Displayable.wrap(getSite2()));
            return res;
        }
        // sites by their locations
        Map<String, Displayable> items = new HashMap<>();
        for (Site s2 : sites) {
            Displayable s3 = Displayable.wrap(s2);
            if (s3 != null) {
                for (Location p : (List<Location>) s3.getLocations2()) {
                    // The key is the exact "lat,lng" string, e.g. "51.5,-0.12". A later site at
                    // identical coordinates replaces an earlier one.
                    items.put(p.getLatitude() + "," + p.getLongitude(), s3);
                }
            }
        }
        ArrayList<Displayable> tmpres = new ArrayList<>();
        //look through locations of the item to find matching sites
        for (Location p : (List<Location>) getLocations2()) {
            // Only exactly equal coordinates match. Repeated item locations at one point add that
            // site more than once.
            Displayable site = items.get(p.getLatitude() + "," + p.getLongitude());
            if (site != null)
                tmpres.add(Displayable.wrap(site.getSite2()));
        }

        AppUtils.sortByLocation(tmpres, location);
        // Trims to max only after sorting, so the nearest sites are kept.
        if (tmpres.size() > max) {
            res.addAll(tmpres.subList(0, max));

        } else {
            res.addAll(tmpres);
        }


        return res;
    }
}
