/*
 * Handles the result of collecting a loyalty reward for the fragment's displayed scheme. On
 * SUCCESS it rebuilds the scheme from its bundle form with the point total lowered by the
 * collected tier's point value, then installs the rebuilt scheme as the fragment's displayable.
 * The data flows from the scheme, through its bundler's Bundle, to a balance bundle copy with a
 * new "lb.pointsTotal", then to tag, site group and reward tier lists read back by indexed keys,
 * into a BundledLoyaltyScheme. Every non-SUCCESS type shows a failure message instead.
 */
package app.hero;

import android.os.Bundle;

import logging.Log2;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BundleTag;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BundledLoyaltyScheme;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeBalanceBundler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeBundler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.RewardTierBundle;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SiteGroupBundle;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.SiteGroup;
import com.vallera.branovan.android.sdk.model.Tag;

import consumer.ListenerBase;

import java.util.ArrayList;

public final class CollectRewardResultHandler extends ListenerBase {

    public final LoyaltyDetailFragment fragment;

    public CollectRewardResultHandler(LoyaltyDetailFragment fragment, LoyaltyDetailFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Object o) {
        // The cast throws ClassCastException if any other message type reaches this handler.
        CollectLoyaltyRewardMessage message = (CollectLoyaltyRewardMessage) o;
        CollectLoyaltyRewardMessage.Type type = message.getType();
        Log2.logger.debug("Reward collection result: " + type, new Object[0]);
        LoyaltyDetailFragment fragment = this.fragment;
        if (type == CollectLoyaltyRewardMessage.Type.SUCCESS) {
            // This requires the fragment's current displayable to wrap a LoyaltyScheme, or the
            // cast fails.
            LoyaltyScheme loyaltyScheme = (LoyaltyScheme) fragment.displayable.item;
            LoyaltySchemeBundler schemeBundler = new LoyaltySchemeBundler(loyaltyScheme);

            // modify the balance to subtract the used points
            LoyaltySchemeBalance updatedPoints = loyaltyScheme.getLoyaltyPoints();
            LoyaltySchemeBalanceBundler balanceBundler =
                    new LoyaltySchemeBalanceBundler(updatedPoints);
            int subtractTotal = message.getRewardTier().getPointValue();
            // Nothing clamps this value: with a total of 500 and a tier worth 120 it stores 380,
            // and with a tier worth 600 it stores -100.
            int points = updatedPoints.getPointsTotal() - subtractTotal;
            Bundle balanceBundle = balanceBundler.bundle;
            Bundle balanceBundled;
            if (balanceBundle != null) {
                // Writing into a copy leaves the bundler's own bundle holding the old total, and
                // only the copy goes into the rebuilt scheme.
                balanceBundled = new Bundle(balanceBundle);
                balanceBundled.putInt("lb.pointsTotal", points);
            } else {
                // If the balance bundler produced no bundle, the rebuilt scheme gets a null
                // balance.
                balanceBundled = null;
            }

            BundledLoyaltyScheme schemeBundled;
            Bundle bundle = schemeBundler.bundle;
            if (bundle != null) {
                ArrayList<Tag> applicableTags;
                ArrayList<SiteGroup> applicableSiteGroups;
                ArrayList<RewardTier> rewardTiers;

                int tags = 0;
                applicableTags = new ArrayList<>();
                // Entries are read from index 0 up to the first missing key. For example, ls.tag0
                // and ls.tag1 present with ls.tag2 absent gives two tags, and a gap after ls.tag0
                // stops the loop there. A key that maps to a null bundle adds a null entry, so
                // later positions keep their indices.
                while (bundle.containsKey("ls.tag" + tags)) {
                    Bundle tag = bundle.getBundle("ls.tag" + tags);
                    BundleTag bundleTag;
                    if (tag != null) {
                        Log2.logger.verbose("Tag bundler bundle creating new tag", new Object[0]);
                        bundleTag = new BundleTag(tag);
                    } else {
                        bundleTag = null;
                    }
                    applicableTags.add(bundleTag);
                    tags++;
                }

                int siteGroups = 0;
                applicableSiteGroups = new ArrayList<>();
                // This uses the same indexed-key walk as the tags, so the list ends at the first
                // absent ls.siteGroup index.
                while (bundle.containsKey("ls.siteGroup" + siteGroups)) {
                    Bundle siteGroup = bundle.getBundle("ls.siteGroup" + siteGroups);
                    applicableSiteGroups.add(siteGroup != null ? new SiteGroupBundle(siteGroup) : null);
                    siteGroups++;
                }

                int tiers = 0;
                rewardTiers = new ArrayList<>();
                // Reward tiers are rebuilt the same way, ending at the first absent ls.rewardTier
                // index.
                while (bundle.containsKey("ls.rewardTier" + tiers)) {
                    Bundle tier = bundle.getBundle("ls.rewardTier" + tiers);
                    rewardTiers.add(tier != null ? new RewardTierBundle(tier) : null);
                    tiers++;
                }

                // The scheme bundle itself is passed unchanged; only the balance carries the
                // lowered total.
                schemeBundled = new BundledLoyaltyScheme(bundle,
                        applicableTags,
                        applicableSiteGroups,
                        rewardTiers,
                        balanceBundled);
            } else {
                // With no scheme bundle, a null scheme is wrapped and set on the fragment.
                schemeBundled = null;
            }
            {
                Displayable schemeDisplayable = Displayable.wrap(schemeBundled);
                fragment.setDisplayable(schemeDisplayable, false);
            }
        } else {
            // This runs for every result type other than SUCCESS and shows the reward-claim-failed
            // title string.
            DisplayUtils.showResourceMessage(
                    fragment.getContext(), R.string.loyalty_detail_fragment_reward_claim_failed_dialog_title);
        }
    }
}
