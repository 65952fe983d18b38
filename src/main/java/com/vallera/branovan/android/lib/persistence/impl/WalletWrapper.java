package com.vallera.branovan.android.lib.persistence.impl;

import com.vallera.branovan.android.lib.resource.util.WalletDeliveryResourceDeserializer;
import branovan.support.BranovanResource;
import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for accessing/setting wallet objects.
 */
public class WalletWrapper {
	@com.fasterxml.jackson.databind.annotation.JsonDeserialize(using = WalletDeliveryResourceDeserializer.class)
	private List<Object> wallet;

	private WalletWrapper() {
		// Not instantiable for others.
	}

	/**
	 * Keeps only each resource's item and drops the wrapper. pWallet must not be null.
	 */
	public static WalletWrapper get(final List<BranovanResource> pWallet) {
		WalletWrapper ret = new WalletWrapper();
		List<Object> objects = new ArrayList<Object>();
		for (BranovanResource branovanResource : pWallet) {
			objects.add(branovanResource.item);
		}

		ret.wallet = objects;
		return ret;
	}

	/**
	 * Never returns null; an unset list reads as an empty, immutable list.
	 */
	public List<Object> getWallet() {
		if (null == wallet) {
			return Collections.emptyList();
		}
		return wallet;
	}

	public void setWallet(final List<Object> pWallet) {
		wallet = pWallet;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("WalletWrapper [");
		// The stored items are wrapped back into BranovanResource objects for printing; the count
		// shown is the size of that converted list.
		List<BranovanResource> resources = BranovanUtils.toBranovanResources(getWallet());
		b.append(resources.size());
		b.append("]");
		for (BranovanResource r : resources) {
			b.append("(");
			b.append(r);
			b.append(")");
		}
		return b.toString();
	}
}
