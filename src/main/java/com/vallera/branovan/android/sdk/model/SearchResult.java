package com.vallera.branovan.android.sdk.model;

import java.util.List;

/**
 * Result of a search. Nearby and wallet hold offers and loyalty schemes together.
 */
public interface SearchResult {
    Configuration getConfiguration();

    List<HeroImage> getHeroImages();

    List<Invite> getInvites();

    List<HeroImage> getMenuImages();

    List<Object> getNearby();

    List<Site> getSites();

    List<Tag> getTags();

    List<Object> getWallet();

    List<HeroImage> getWelcomeImages();
}
