package com.vallera.branovan.android.sdk.model;

import java.util.List;

/**
 * A reward level of a loyalty scheme, reached at getPointValue points.
 */
public interface RewardTier {
    String getName();

    int getPointValue();

    List<RewardEvent> getRewardEvents();

    String getRewardTierKey();

    RewardTierType getType();

    boolean isAutoTrigger();
}
