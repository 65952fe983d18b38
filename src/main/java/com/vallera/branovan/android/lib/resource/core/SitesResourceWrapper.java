/*
 * Wraps a list of site resources; getSites returns an immutable empty list instead of null when
 * none was set.
 */
package com.vallera.branovan.android.lib.resource.core;

import java.util.Collections;
import java.util.List;

public class SitesResourceWrapper {

	List<SiteResource> sites;

	public SitesResourceWrapper() {
	}

	public List<SiteResource> getSites() {
        return sites != null ? sites : Collections.<SiteResource>emptyList();
	}

	public void setSites(List<SiteResource> sites) {
		this.sites = sites;
	}
}
