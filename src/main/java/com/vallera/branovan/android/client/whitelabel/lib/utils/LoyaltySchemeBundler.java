/*
 * Converts loyalty schemes to and from Bundles so they can pass through code that only carries
 * parcelable data. Each constructor fills one of two final fields from the other: the Bundle
 * constructor rebuilds the indexed tag, site group and reward tier lists and wraps the bundle in a
 * BundledLoyaltyScheme, while the scheme constructor writes each scheme field under ls.-prefixed
 * keys. Lists become numbered keys such as ls.tag0, ls.tag1, nested objects become child bundles
 * built by private helpers or ModelUtils bundlers, dates become epoch-millisecond longs and enums
 * are stored by name. A null input leaves both fields null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import com.vallera.branovan.android.lib.resource.core.Transaction;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.branovan.android.sdk.model.RewardEvent;
import com.vallera.branovan.android.sdk.model.RewardOffer;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.SiteGroup;
import com.vallera.branovan.android.sdk.model.Tag;

import java.util.ArrayList;
import java.util.List;

import logging.Log2;

/**
 * A utility to put loyalty scheme details into a bundle and to read loyalty scheme details from
 * such a bundle.
 * <p/>
 * 1. Unbundle from a {@link Bundle} if you can trust this bundle.
 * 2. Get a {@link Bundle} if you want to pass the contents of a {@link LoyaltyScheme} through a
 * system that only allows parcelable/bundled data to be passed through.
 */
public final class LoyaltySchemeBundler {

  /**
   * Either the scheme passed in or, when built from a bundle, a BundledLoyaltyScheme that reads
   * that bundle on demand.
   */
  public final LoyaltyScheme scheme;

  /**
   * Either the bundle passed in, kept by reference, or a new Bundle filled from the scheme.
   */
  public final Bundle bundle;

  /**
   * Constructs a new instance.
   *
   * @param bundle        The bundle to read loyalty scheme data from. If null, no scheme is
   *                      created.
   * @param balanceBundle the loyalty scheme's balance data in bundle form. If not null, it is used
   *                      as the loyalty points value instead of the one in {@code bundle}.
   */
  public LoyaltySchemeBundler(final Bundle bundle, final Bundle balanceBundle) {
    this.bundle = bundle;
    if (this.bundle != null) {
      ArrayList<Tag> tags = new ArrayList<>();
      // Indexed entries are read from 0 until the first missing index. The writer must use
      // contiguous keys of the form prefix + index, e.g. ls.tag0, ls.tag1. A present key
      // holding a null bundle still adds a null element, so positions stay aligned.
      for (int i = 0; bundle.containsKey("ls.tag" + i); i++) {
        Bundle tagBundle = bundle.getBundle("ls.tag" + i);
        Tag tag = null;
        if (tagBundle != null) {
          Log2.logger.verbose("Tag bundler bundle creating new tag");
          tag = new BundleTag(tagBundle);
        }
        tags.add(tag);
      }
      // Site groups and reward tiers follow the same contiguous-index rule and null-entry handling
      // as tags.
      ArrayList<SiteGroup> siteGroups = new ArrayList<>();
      for (int i = 0; bundle.containsKey("ls.siteGroup" + i); i++) {
        Bundle tagBundle = bundle.getBundle("ls.siteGroup" + i);
        SiteGroup siteGroup = null;
        if (tagBundle != null) {
          siteGroup = new SiteGroupBundle(tagBundle);
        }
        siteGroups.add(siteGroup);
      }
      ArrayList<RewardTier> rewardTiers = new ArrayList<>();
      for (int i = 0; bundle.containsKey("ls.rewardTier" + i); i++) {
        Bundle tagBundle = bundle.getBundle("ls.rewardTier" + i);
        RewardTier rewardTier = null;
        if (tagBundle != null) {
          rewardTier = new RewardTierBundle(tagBundle);
        }
        rewardTiers.add(rewardTier);
      }
      // The bundle is handed over by reference, and balanceBundle, when non-null, overrides
      // ls.loyaltyPoints in getLoyaltyPoints.
      this.scheme = new BundledLoyaltyScheme(
              this.bundle,
              tags,
              siteGroups,
              rewardTiers,
              balanceBundle);
    } else {
      this.scheme = null;
    }
  }

  /**
   * Constructs a new instance from the given {@link LoyaltyScheme}.
   *
   * @param scheme A {@link LoyaltyScheme} to make into a {@link Bundle}. If null, no bundle is
   *               created.
   */
  public LoyaltySchemeBundler(final LoyaltyScheme scheme) {
    this.scheme = scheme;
    if (this.scheme != null) {
      this.bundle = new Bundle();
      // Written unconditionally, passing whatever the scheme returns, including null, to the
      // ModelUtils bundler; the site is handled the same way.
      bundle.putBundle("ls.termsAndConditions",
          new ModelUtils.TermsAndConditionsBundler(scheme.getTermsAndConditions()).getBundle());
      if (scheme.getTags() != null) {
        // Tags are numbered from 0 in iteration order, which the reading constructor needs because
        // it stops at the first gap; a null tag is stored as a null bundle, so its key stays
        // present and later indexes are still reached.
        int x = 0;
        for (Tag tag : scheme.getTags()) {
          bundle.putBundle("ls.tag" + x++, getTagBundle(tag));
        }
      }
      if (scheme.getStateChangedOn() != null) {
        bundle.putLong("ls.stateChangedOn",
            scheme.getStateChangedOn().getTime());
      }
      // A null state is stored as a null string, which BundledLoyaltyScheme logs and reads back as
      // null.
      bundle.putString("ls.schemeState", scheme.getState() != null
          ?
          scheme.getState().name() : null);
      bundle.putString("ls.stampImageUrl", scheme.getStampImageUrl());
      if (scheme.getSiteGroups() != null) {
        int x = 0;
        for (SiteGroup siteGroup : scheme.getSiteGroups()) {
          bundle.putBundle("ls.siteGroup" + x++,
              getSiteGroupBundle(siteGroup));
        }
      }
      bundle.putBundle("ls.site",
          new ModelUtils.SiteBundler(scheme.getSite()).getBundle());

      if (scheme.getRewardTiers() != null) {
        int x = 0;
        for (RewardTier rewardTier : scheme.getRewardTiers()) {
          bundle.putBundle("ls.rewardTier" + x++,
              getRewardTierBundle(rewardTier));
        }
      }
      bundle.putString("ls.name", scheme.getName());
      bundle.putString("ls.loyaltySchemeKey", scheme.getLoyaltySchemeKey());
      bundle.putParcelable("ls.location", scheme.getLocation());
      // Always stored as a new ArrayList, empty when the scheme has none, because
      // putParcelableArrayList takes an ArrayList; the reader therefore finds the key after any
      // round trip.
      bundle.putParcelableArrayList("ls.locations",
          scheme.getLocations() != null
              ?
              new ArrayList<>(scheme.getLocations()) : new ArrayList<Location>());
      bundle.putString("ls.description", scheme.getDescription());
      bundle.putString("ls.collectionType", scheme.getCollectionType() !=
          null ? scheme.getCollectionType().name() : null);
      bundle.putString("ls.closedMessage", scheme.getClosedMessage());
      bundle.putString("ls.cardImageUrl", scheme.getCardImageUrl());
      bundle.putString("ls.accountName", scheme.getAccountName());

      // Only a non-null balance is stored; the reader returns null when both this key and the
      // separate balance bundle are absent.
      if (scheme.getLoyaltyPoints() != null) {
        bundle.putBundle("ls.loyaltyPoints",
            getLoyaltyPointsBundle(scheme.getLoyaltyPoints()));
      }
      bundle.putInt("ls.stampsPerRow", scheme.getStampsPerRow());
      // Dates are written only when non-null, as epoch milliseconds; leaving the key out is how
      // null survives the round trip, since the reader checks containsKey.
      if (scheme.getEnd() != null) {
        bundle.putLong("ls.end", scheme.getEnd().getTime());
      }
      if (scheme.getExpiryDate() != null) {
        bundle.putLong("ls.expiryDate", scheme.getExpiryDate().getTime());
      }
      // getType must not return null here, because name() is called on it directly.
      bundle.putString("ls.type", scheme.getType().name());
      // A null or empty history writes no key, which reads back as an empty list rather than null.
      if (scheme.getTransactionHistory() != null && !scheme.getTransactionHistory().isEmpty()) {
        final List<Transaction> trans = scheme.getTransactionHistory();
        final List<Bundle> newTrans = new ArrayList<>();

        for (final Transaction tran : trans) {
          newTrans.add(new ModelUtils.TransactionBundler(tran).getBundle());
        }

        // Copied into an ArrayList of Parcelable because that is the element type
        // putParcelableArrayList accepts, and Bundle is Parcelable.
        bundle.putParcelableArrayList("ls.transactions", new
            ArrayList<Parcelable>(newTrans));
      }
      if (scheme.getVoucherStart() != null) {
        bundle.putLong("ls.voucherStart",
            scheme.getVoucherStart().getTime());
      }
      if (scheme.getVoucherExpiry() != null) {
        bundle.putLong("ls.voucherExpiry",
            scheme.getVoucherExpiry().getTime());
      }
      if (scheme.getStatusChanged() != null) {
        bundle.putLong("ls.statusChanged", scheme.getStatusChanged()
            .getTime());
      }
    } else {
      this.bundle = null;
    }
  }

  /**
   * Like the other helpers, maps a null model to a null bundle so that the caller's indexed key is
   * still written; only the site group key is kept.
   */
  private Bundle getSiteGroupBundle(SiteGroup siteGroup) {
    final Bundle bundle;
    if (siteGroup != null) {
      bundle = new Bundle();
      bundle.putString("sg.key", siteGroup.getSiteGroupKey());
    } else {
      bundle = null;
    }
    return bundle;
  }

  /**
   * Only the tag key and name are written, so a tag read back carries no other data.
   */
  private Bundle getTagBundle(Tag tag) {
    final Bundle bundle;
    if (tag != null) {
      bundle = new Bundle();
      bundle.putString("t.key", tag.getTagKey());
      bundle.putString("t.name", tag.getName());
    } else {
      bundle = null;
    }
    return bundle;
  }

  private Bundle getRewardTierBundle(RewardTier rewardTier) {
    final Bundle bundle;
    if (rewardTier != null) {
      bundle = new Bundle();
      bundle.putInt("rwt.pointValue", rewardTier.getPointValue());
      bundle
          .putString("rwt.type", rewardTier.getType() != null ? rewardTier
              .getType().name() : null);
      bundle.putString("rwt.rewardTierKey", rewardTier.getRewardTierKey());
      bundle.putString("rwt.name", rewardTier.getName());
      bundle.putBoolean("rwt.autoTrigger", rewardTier.isAutoTrigger());
      // Events are stored as rwt.rewardEvent plus an index from 0; getRewardEvents must return a
      // non-null list, since size() is called on it.
      List<RewardEvent> rewardEvents = rewardTier.getRewardEvents();
      for (int i = 0; i < rewardEvents.size(); i++) {
        bundle.putBundle("rwt.rewardEvent" + i,
            getRewardEventBundle(rewardEvents.get(i)));
      }
    } else {
      bundle = null;
    }
    return bundle;
  }

  private Bundle getRewardEventBundle(RewardEvent rewardEvent) {
    final Bundle bundle;
    if (rewardEvent != null) {
      bundle = new Bundle();
      bundle.putString("rwde.rewardEventKey",
          rewardEvent.getRewardEventKey());
      bundle.putString("rwde.type", rewardEvent.getType() != null ? rewardEvent
          .getType()
          .name() : null);
      bundle.putString("rwde.screen", rewardEvent.getScreen());
      bundle.putString("rwde.name", rewardEvent.getName());
      // The offer is nested as its own bundle, null when the event has none.
      bundle.putBundle("rwde.rewardOffer", getRewardOfferBundle(rewardEvent
          .getRewardOffer()));
      bundle.putString("rwde.message", rewardEvent.getMessage());
    } else {
      bundle = null;
    }
    return bundle;
  }

  private Bundle getRewardOfferBundle(RewardOffer rewardOffer) {
    final Bundle bundle;
    if (rewardOffer != null) {
      bundle = new Bundle();
      bundle.putString("rof.name", rewardOffer.getName());
      bundle.putString("rof.rewardOfferKey", rewardOffer.getRewardOfferKey());
      bundle.putString("rof.stampImageUrl", rewardOffer.getStampImageUrl());
    } else {
      bundle = null;
    }
    return bundle;
  }

  private Bundle getLoyaltyPointsBundle(LoyaltySchemeBalance loyaltyPoints) {
    final Bundle bundle;
    if (loyaltyPoints != null) {
      bundle = new Bundle();
      bundle.putString("lb.transactionId", loyaltyPoints.getTransactionId());
      if (loyaltyPoints.getStampCollection() != null) {
        int x = 0;
        // Stamp collections are numbered lb.collection0, lb.collection1 and onward, each built by
        // the ModelUtils bundler.
        for (LoyaltySchemeBalanceStampCollection collection : loyaltyPoints.getStampCollection()) {
          bundle.putBundle("lb.collection" + x++,
              new ModelUtils.LoyaltySchemeBalanceStampCollectionBundler(collection).getBundle());
        }
      }
      bundle.putInt("lb.pointsTotal", loyaltyPoints.getPointsTotal());
      bundle.putString("lb.passbookUrl", loyaltyPoints.getPassbookUrl());
      bundle.putString("lb.walletItemId", loyaltyPoints.getWalletItemId());
      // The wallet state key is left out entirely when the state is null instead of being stored
      // as a null string.
      if (loyaltyPoints.getWalletState() != null) {
        bundle.putString("lb.walletItemState", loyaltyPoints.getWalletState().name());
      }
      bundle.putString("lb.displayValue", loyaltyPoints.getDisplayValue());
    } else {
      bundle = null;
    }
    return bundle;
  }
}
