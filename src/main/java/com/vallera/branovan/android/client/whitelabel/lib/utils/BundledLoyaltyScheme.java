/*
 * Exposes a loyalty scheme whose scalar fields are read from a Bundle under ls.-prefixed keys each
 * time a getter is called, while tags, site groups and reward tiers arrive already built as lists.
 * Dates are kept as epoch-millisecond longs and come back as null when their key is absent, and
 * enums are kept by name and converted back with valueOf. Nested values such as the site, terms
 * and conditions, balance and transactions go through a new bundler helper on each call.
 * LoyaltySchemeBundler writes these same keys and builds instances of this class from a bundle, so
 * the two must agree on every key name.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.location.Location;
import android.os.Bundle;

import com.vallera.branovan.android.lib.resource.core.Transaction;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeState;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.SiteGroup;
import com.vallera.branovan.android.sdk.model.Tag;
import com.vallera.branovan.android.sdk.model.TermsAndConditions;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import logging.Log2;

/**
 * A {@link LoyaltyScheme} implementation that can be constructed from a {@link Bundle} with
 * additional data passed in as Java objects.
 */
public final class BundledLoyaltyScheme implements LoyaltyScheme {

    /**
     * Backing store read on every getter call; nothing is cached, so later changes to this bundle
     * show through the getters.
     */
    public final Bundle data;
    /**
     * The three lists are returned as they are by their getters, so callers get these same list
     * objects, and they may hold null entries when LoyaltySchemeBundler found an index key holding
     * a null bundle.
     */
    public final ArrayList<Tag> tags;
    public final ArrayList<SiteGroup> siteGroups;
    public final ArrayList<RewardTier> rewardTiers;
    /**
     * Optional balance bundle that, when non-null, takes precedence over any balance stored inside
     * data under ls.loyaltyPoints.
     */
    public final Bundle loyaltyPointsData;

    /**
     * Constructs a new instance with the given raw data.
     *
     * @param data                The bundle to read loyalty scheme data from.
     * @param tags                The tags which are on this loyalty scheme.
     * @param siteGroups          The site groups this scheme is in.
     * @param rewardTiers         The reward tiers for this scheme.
     * @param loyaltyPointsData   The {@link Bundle} version of the user's loyalty
     *                            points data if they have some.
     */
    public BundledLoyaltyScheme(Bundle data, final ArrayList<Tag> tags,
            final ArrayList<SiteGroup> siteGroups, final ArrayList<RewardTier> rewardTiers,
            final Bundle loyaltyPointsData) {
        this.data = data;
        this.tags = tags;
        this.siteGroups = siteGroups;
        this.rewardTiers = rewardTiers;
        this.loyaltyPointsData = loyaltyPointsData;
    }

    @Override
    public String getAccountName() {
        return data.getString("ls.accountName");
    }

    @Override
    public String getCardImageUrl() {
        return data.getString("ls.cardImageUrl");
    }

    @Override
    public String getClosedMessage() {
        return data.getString("ls.closedMessage");
    }

    @Override
    public LoyaltySchemeCollectionType getCollectionType() {
        final String collectionTypeName =
                data.getString("ls.collectionType");
        LoyaltySchemeCollectionType collectionType = null;
        // Enum.valueOf throws NullPointerException for a missing key and IllegalArgumentException
        // for an unknown name; both are caught and logged, and null is returned, so callers must
        // handle a null collection type.
        try {
            collectionType = LoyaltySchemeCollectionType.valueOf(collectionTypeName);
        }
        catch (final Exception e) {
            Log2.logger.error(e, "Could not unbundle collection type");
        }
        return collectionType;
    }

    @Override
    public String getDescription() {
        return data.getString("ls.description");
    }

    @Override
    public Date getEnd() {
        Date date = null;
        // The containsKey check is what keeps an absent date null; getLong alone would return 0
        // and turn a missing date into the epoch.
        if (data.containsKey("ls.end")) {
            date = new Date(data.getLong("ls.end"));
        }
        return date;
    }

    @Override
    public Date getExpiryDate() {
        Date date = null;
        if (data.containsKey("ls.expiryDate")) {
            date = new Date(data.getLong("ls.expiryDate"));
        }
        return date;
    }

    @Override
    public Location getLocation() {
        return data.getParcelable("ls.location");
    }

    @Override
    public List<Location> getLocations() {
        // Null only when the key is absent; LoyaltySchemeBundler always writes a list here, empty
        // when the scheme had no locations.
        return data.getParcelableArrayList("ls.locations");
    }

    @Override
    public LoyaltySchemeBalance getLoyaltyPoints() {
        LoyaltySchemeBalance loyaltyPoints = null;
        // The separately supplied balance wins; the embedded ls.loyaltyPoints bundle is used only
        // when it is null, and with neither present the result is null.
        if (this.loyaltyPointsData != null) {
            loyaltyPoints =
                    new LoyaltySchemeBalanceBundler(loyaltyPointsData).balance;
        }
        else if (data.containsKey("ls.loyaltyPoints")) {
            loyaltyPoints = new LoyaltySchemeBalanceBundler(
                    data.getBundle("ls.loyaltyPoints")).balance;
        }
        return loyaltyPoints;
    }

    @Override
    public String getLoyaltySchemeKey() {
        return data.getString("ls.loyaltySchemeKey");
    }

    @Override
    public String getName() {
        return data.getString("ls.name");
    }

    @Override
    public List<RewardTier> getRewardTiers() {
        return this.rewardTiers;
    }

    @Override
    public Site getSite() {
        return new ModelUtils.SiteBundler(
                data.getBundle("ls.site")).getSite();
    }

    @Override
    public List<SiteGroup> getSiteGroups() {
        return this.siteGroups;
    }

    @Override
    public String getStampImageUrl() {
        return data.getString("ls.stampImageUrl");
    }

    @Override
    public int getStampsPerRow() {
        // Bundle.getInt yields 0 when ls.stampsPerRow is absent.
        return data.getInt("ls.stampsPerRow");
    }

    @Override
    public LoyaltySchemeState getState() {
        final String stateName = data.getString("ls.schemeState");
        LoyaltySchemeState state = null;
        // As with the collection type, a missing or unknown ls.schemeState name is logged and
        // turned into null.
        try {
            state = LoyaltySchemeState.valueOf(stateName);
        }
        catch (final Exception e) {
            Log2.logger.error(e, "Exception when creating loyalty state");
        }
        return state;
    }

    @Override
    public Date getStateChangedOn() {
        Date stateChangedOn = null;
        if (data.containsKey("ls.stateChangedOn")) {
            stateChangedOn =
                    new Date(data.getLong("ls.stateChangedOn"));
        }
        return stateChangedOn;
    }

    @Override
    public Date getStatusChanged() {
        Date statusChanged = null;
        if (data.containsKey("ls.statusChanged")) {
            statusChanged =
                    new Date(data.getLong("ls.statusChanged"));
        }
        return statusChanged;
    }

    @Override
    public List<Tag> getTags() {
        return this.tags;
    }

    @Override
    public TermsAndConditions getTermsAndConditions() {
        return new ModelUtils.TermsAndConditionsBundler(
                data.getBundle("ls.termsAndConditions")).getTermsAndConditions();
    }

    @Override
    public List<Transaction> getTransactionHistory() {
        final List<Transaction> transactions;
        // Without the key the result is an immutable empty list; LoyaltySchemeBundler leaves the
        // key out when the history is null or empty, so both of those read back here as empty
        // rather than null.
        if (!data.containsKey("ls.transactions")) {
            transactions = Collections.emptyList();
        }
        else {
            final List<Bundle> trans =
                    data.getParcelableArrayList("ls.transactions");
            // Each stored Bundle is converted through TransactionBundler in stored order into a
            // list built anew on every call.
            final List<Transaction> newTrans = new ArrayList<>();
            for (final Bundle b : trans) {
                newTrans.add(new ModelUtils.TransactionBundler(b).getTransaction());
            }
            transactions = newTrans;
        }
        return transactions;
    }

    @Override
    public Type getType() {
        // Unlike the other enum getters nothing is caught here, so ls.type must hold a valid Type
        // name or Enum.valueOf throws to the caller.
        return Type.valueOf(data.getString("ls.type"));
    }

    @Override
    public Date getVoucherExpiry() {
        Date date = null;
        if (data.containsKey("ls.voucherExpiry")) {
            date = new Date(data.getLong("ls.voucherExpiry"));
        }
        return date;
    }

    @Override
    public Date getVoucherStart() {
        Date date = null;
        if (data.containsKey("ls.voucherStart")) {
            date = new Date(data.getLong("ls.voucherStart"));
        }
        return date;
    }

    @Override
    public String getWalletItemId() {
        // Both wallet getters rebuild the balance through getLoyaltyPoints on each call and return
        // null when there is no balance.
        final WalletItem loyaltyPoints = getLoyaltyPoints();
        return loyaltyPoints != null ? loyaltyPoints.getWalletItemId() : null;
    }

    @Override
    public WalletItem.State getWalletState() {
        final WalletItem loyaltyPoints = getLoyaltyPoints();
        return loyaltyPoints != null ? loyaltyPoints.getWalletState() : null;
    }
}
