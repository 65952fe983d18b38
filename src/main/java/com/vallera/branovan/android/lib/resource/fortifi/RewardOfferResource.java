/*
 * Mutable holder for a reward offer: setters fill three strings, and the RewardOffer getters
 * return them unchanged.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.vallera.branovan.android.sdk.model.RewardOffer;

import java.io.Serializable;

/**
 * Reward offer of a reward event as read from JSON.
 */
public class RewardOfferResource implements RewardOffer, Serializable {

    /**
     * Each field stays null until set; all are Strings, so default serialization covers the whole
     * object.
     */
    private String name;
    private String rewardOfferKey;
    private String stampImageUrl;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRewardOfferKey() {
        return rewardOfferKey;
    }

    @Override
    public String getStampImageUrl() {
        return stampImageUrl;
    }

    /**
     * Setters overwrite without checks; null or empty text is stored as given.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setRewardOfferKey(String rewardOfferKey) {
        this.rewardOfferKey = rewardOfferKey;
    }

    public void setStampImageUrl(String stampImageUrl) {
        this.stampImageUrl = stampImageUrl;
    }
}
