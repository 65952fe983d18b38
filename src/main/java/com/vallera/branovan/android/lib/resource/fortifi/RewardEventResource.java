/*
 * Holds one reward event as Jackson maps it: message, name, key, screen, the reward offer it
 * carries, a reward tier string and an event type. Only the type uses custom serializer classes;
 * the other fields map by their getter and setter names.
 */
package com.vallera.branovan.android.lib.resource.fortifi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.vallera.branovan.android.lib.resource.util.RewardEventTypeDeserializer;
import com.vallera.branovan.android.lib.resource.util.RewardEventTypeSerializer;
import com.vallera.branovan.android.sdk.model.RewardEvent;
import com.vallera.branovan.android.sdk.model.RewardEventType;

import java.io.Serializable;

public class RewardEventResource implements RewardEvent, Serializable {
	private String message;
	private String name;
	private String rewardEventKey;
	/**
	 * Because the setter takes RewardOfferResource, Jackson builds that concrete class when it
	 * reads the nested offer from JSON.
	 */
	private RewardOfferResource rewardOffer;
	/**
	 * The tier is held as a plain string here, not as a RewardTierResource object.
	 */
	private String rewardTier;
	private String screen;
	/**
	 * The event type is converted by the RewardEventType serializer classes rather than by
	 * Jackson's default mapping.
	 */
	@JsonDeserialize(using=RewardEventTypeDeserializer.class)
	@JsonSerialize(using=RewardEventTypeSerializer.class)
	private RewardEventType type;
	
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getRewardEventKey() {
		return rewardEventKey;
	}
	
	@Override
	public RewardOfferResource getRewardOffer() {
		return rewardOffer;
	}

	public String getRewardTier() {
		return rewardTier;
	}

	@Override
	public String getScreen() {
		return screen;

	}

	@Override
	public RewardEventType getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRewardEventKey(String rewardEventKey) {
		this.rewardEventKey = rewardEventKey;
	}

	public void setRewardOffer(RewardOfferResource rewardOffer) {
		this.rewardOffer = rewardOffer;
	}

	public void setRewardTier(String rewardTier) {
		this.rewardTier = rewardTier;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setType(RewardEventType type) {
		this.type = type;
	}
}
