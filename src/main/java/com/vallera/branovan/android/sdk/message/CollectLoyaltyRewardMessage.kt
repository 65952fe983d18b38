package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.RewardTier

/**
 * Result of collectLoyaltyReward; both outcomes carry the scheme and tier that were asked for.
 */
class CollectLoyaltyRewardMessage(val type: Type, val loyaltyScheme: LoyaltyScheme?, val rewardTier: RewardTier?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
