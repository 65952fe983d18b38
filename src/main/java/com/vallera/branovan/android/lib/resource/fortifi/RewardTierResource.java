/*
 * Holds one reward tier of a loyalty scheme: name, key, point value, type, an auto-trigger flag,
 * its reward events and a reference to a scheme. Jackson fills it through the setters.
 * getRewardEvents exposes the stored event list through the RewardEvent interface.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.vallera.branovan.android.sdk.model.RewardEvent;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.RewardTierType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RewardTierResource implements RewardTier, Serializable {
	
	private boolean autoTrigger;
	/**
	 * Refers back to a scheme, whose own rewardTiers list can hold this tier.
	 */
	private LoyaltySchemeResource loyaltyScheme;
	private String name;
	private int pointValue;
	private List<RewardEventResource> rewardEvents;
	private String rewardTierKey;
	private RewardTierType type;
	
	public LoyaltySchemeResource getLoyaltyScheme() {
		return loyaltyScheme;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public int getPointValue() {
		return pointValue;
	}
	
	/**
	 * An unset list reads as an empty list. Otherwise the stored list itself is returned through a
	 * raw-type cast, so changes made through it affect this tier's list.
	 */
	@Override
	public List<RewardEvent> getRewardEvents() {
		return (null == rewardEvents) ? Collections.<RewardEvent>emptyList() : (List<RewardEvent>) (List) rewardEvents;
	}

	@Override
	public String getRewardTierKey() {
		return rewardTierKey;
	}

	@Override
	public RewardTierType getType() {
		return type;
	}

	/**
	 * Jackson maps this boolean "is" getter to the property autoTrigger, matching setAutoTrigger.
	 */
	@Override
	public boolean isAutoTrigger() {
		return autoTrigger;
	}
	
	public void setAutoTrigger(boolean autoTrigger) {
		this.autoTrigger = autoTrigger;
	}

	public void setLoyaltyScheme(LoyaltySchemeResource loyaltyScheme) {
		this.loyaltyScheme = loyaltyScheme;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPointValue(int pointValue) {
		this.pointValue = pointValue;
	}

	public void setRewardEvents(List<RewardEventResource> rewardEvents) {
		this.rewardEvents = rewardEvents;
	}

	public void setRewardTierKey(String rewardTierKey) {
		this.rewardTierKey = rewardTierKey;
	}

	public void setType(RewardTierType type) {
		this.type = type;
	}
	
}
