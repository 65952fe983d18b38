package com.vallera.branovan.android.sdk.model;

/**
 * What happens when a reward tier is reached: a message, a screen to open and/or a reward offer.
 */
public interface RewardEvent {
    String getMessage();

    String getName();

    String getRewardEventKey();

    RewardOffer getRewardOffer();

    String getScreen();

    RewardEventType getType();
}
