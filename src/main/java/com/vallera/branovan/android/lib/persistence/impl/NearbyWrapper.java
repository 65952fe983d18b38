/*
 * Holds a list of nearby objects that Jackson fills through NearbyDeserializer. The getter returns
 * an empty list when the field is null, so toString and callers can rely on size() working.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import com.vallera.branovan.android.lib.resource.util.NearbyDeserializer;

import java.util.Collections;
import java.util.List;

/**
 * Helper class for accessing/setting nearby objects.
 */
public class NearbyWrapper {
	@com.fasterxml.jackson.databind.annotation.JsonDeserialize(using = NearbyDeserializer.class)
	private List<Object> nearby;

	private NearbyWrapper() {
		// private
	}

	/**
	 * The given list is stored by reference, not copied.
	 */
	public static NearbyWrapper get(final List<Object> pObjects) {
		NearbyWrapper ret = new NearbyWrapper();
		ret.nearby = pObjects;
		return ret;
	}

	public List<Object> getNearby() {
		if (null == nearby) {
			return Collections.emptyList();
		}
		return nearby;
	}

	public void setNearby(final List<Object> pNearby) {
		this.nearby = pNearby;
	}

	@Override
	public String toString() {
		return "NearbyWrapper[" + getNearby().size() + "]";
	}
}
