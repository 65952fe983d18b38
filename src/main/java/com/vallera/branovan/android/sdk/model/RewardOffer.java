package com.vallera.branovan.android.sdk.model;

/**
 * Offer given by a reward event; its stamp image can replace the scheme's stamp image.
 */
public interface RewardOffer {
    String getName();

    String getRewardOfferKey();

    String getStampImageUrl();
}
