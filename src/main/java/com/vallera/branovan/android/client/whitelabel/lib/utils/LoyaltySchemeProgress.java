/*
 * Works out where a consumer stands in a scheme's repeating reward cycle. The constructor finds
 * the REPEAT tier with the most points, uses it as the cycle length, and sets boundary flags from
 * the remainder of the balance divided by that length. It also indexes every tier by its point
 * value. fromScheme is the null-tolerant entry point; the constructor itself requires a non-null
 * scheme with a non-null tier list.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeState;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.RewardTierType;

import java.util.HashMap;
import java.util.List;

public final class LoyaltySchemeProgress {
    public final LoyaltyScheme scheme;
    /**
     * All the counters and flags keep these defaults when the scheme has no usable REPEAT tier.
     */
    public int highestTierPoints = 0;
    public int pointsTotal = 0;
    public int currentPoints = 0;
    public boolean atTierBoundary = false;
    public boolean nearTierBoundary = false;
    public boolean closedAtBoundary = false;
    /**
     * Maps a tier's point value to its position in the tier list; when two tiers share a point
     * value, the later index wins.
     */
    public final HashMap tierIndexByPoints = new HashMap();

    public LoyaltySchemeProgress(LoyaltyScheme loyaltyScheme) {
        this.scheme = loyaltyScheme;
        LoyaltySchemeBalance loyaltyPoints = loyaltyScheme.getLoyaltyPoints();
        LoyaltySchemeState state = loyaltyScheme.getState();
        if (!loyaltyScheme.getRewardTiers().isEmpty()) {
            Timber.d("Looking for highest points tier now");
            RewardTier highestTier = null;
            for (RewardTier tier : loyaltyScheme.getRewardTiers()) {
                // Only REPEAT tiers count. Because the comparison is strict, the first tier found
                // wins a tie on points.
                if (tier.getType() == RewardTierType.REPEAT && (highestTier == null || highestTier.getPointValue() < tier.getPointValue())) {
                    highestTier = tier;
                }
            }
            int tierPoints = highestTier != null ? highestTier.getPointValue() : 0;
            // A zero cycle length is skipped because the modulo below would otherwise throw
            // ArithmeticException.
            if (highestTier != null && tierPoints != 0) {
                int pointValue = highestTier.getPointValue();
                this.highestTierPoints = pointValue;
                // A scheme the consumer has not joined has no balance yet; it counts as 0 points.
                int balancePoints = loyaltyPoints != null ? loyaltyPoints.getPointsTotal() : 0;
                Object[] noArgs = new Object[0];
                Timber.Tree logger = Timber.asTree();
                logger.d("Reward tiers total points:" + pointValue, noArgs);
                logger.d("Balance points total:" + balancePoints);
                // Position within the current repeat-reward cycle
                int roundCounter = balancePoints % pointValue;
                this.pointsTotal = balancePoints;
                this.currentPoints = balancePoints;
                logger.d("Current validation round counter:" + roundCounter);
                // With a cycle of 10, a balance of 20 leaves remainder 0 and sets atTierBoundary,
                // and 19 leaves 9 and sets nearTierBoundary. A balance of 0 sets neither flag, and
                // a negative balance gives a remainder of 0 or a negative number, which can never
                // equal pointValue - 1.
                if (balancePoints > 0 && roundCounter == 0) {
                    this.atTierBoundary = true;
                } else if (balancePoints > 0 && roundCounter == pointValue - 1) {
                    this.nearTierBoundary = true;
                }
                // This flag can be true only when atTierBoundary is also true and the scheme is
                // closed.
                if (state == LoyaltySchemeState.CLOSED && balancePoints > 0 && roundCounter == 0) {
                    this.closedAtBoundary = true;
                }
            }
        }
        List<RewardTier> rewardTiers = loyaltyScheme.getRewardTiers();
        for (int i = 0; i < rewardTiers.size(); i++) {
            // This index is built even when no REPEAT tier was found, and it covers every tier
            // type.
            this.tierIndexByPoints.put(rewardTiers.get(i).getPointValue(), i);
        }
    }

    /**
     * Returns null for a null scheme instead of failing in the constructor.
     */
    public static LoyaltySchemeProgress fromScheme(LoyaltyScheme loyaltyScheme) {
        if (loyaltyScheme != null) {
            return new LoyaltySchemeProgress(loyaltyScheme);
        }
        return null;
    }
}
