/*
 * Holds a search response as deserialized by Jackson: image, site, tag and invite lists, a raw
 * configuration map, and nearby and wallet lists of mixed item types read by custom deserializers.
 * The configuration is read and written as a plain map under the JSON name configuration.
 * Separately, getConfiguration, which is hidden from JSON, turns that map into a Configuration.
 * List getters never return null, and the copy constructor gives subclasses such as
 * SearchResultClientAdapter the same field references.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.vallera.branovan.android.lib.resource.incentifi.TagResource;
import com.vallera.branovan.android.lib.resource.util.NearbyDeserializer;
import com.vallera.branovan.android.lib.resource.util.WalletResourceDeserializer;
import com.vallera.branovan.android.sdk.model.Configuration;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.SearchResult;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchResultResource implements SearchResult {

    private List<TagResource> tags;
    private List<HeroImageResource> heroImages;
    private List<HeroImageResource> welcomeImages;
    private List<HeroImageResource> menuImages;
    private List<SiteResource> sites;
    private Map<String,Object> configurationMap;
    private List<InviteResource> invites;

    /**
     * Declared as List<Object> because the deserializer decides the element types.
     * SearchResultClientAdapter later expects offers and loyalty schemes here.
     */
    @JsonDeserialize(using = NearbyDeserializer.class)
    private List<Object> nearby;

    @JsonDeserialize(using = WalletResourceDeserializer.class)
    private List<Object> wallet;


    /**
     * Jackson needs this no-argument constructor, because declaring the copy constructor removes
     * the one Java would otherwise supply.
     */
    public SearchResultResource() {

    }

    @Override
    @JsonIgnore
    public Configuration getConfiguration() {
        // Each call hands the current map to ConfigurationResource.newInstance, and the result is
        // not cached here.
        return ConfigurationResource.newInstance(configurationMap);
    }

    @JsonProperty("configuration")
    public Map<String,Object> getConfigurationMap() {
        return configurationMap;
    }

    @Override
    public List<HeroImage> getHeroImages() {
        // The raw List cast reuses the stored list as List<HeroImage> without copying. When unset,
        // an immutable empty list is returned, as in the other list getters.
        return (List<HeroImage>) (List) (heroImages != null ? heroImages : Collections.<HeroImageResource>emptyList());
    }

    @Override
    public List<Invite> getInvites() {
        return (List<Invite>) (List) (invites != null ? invites : Collections.<InviteResource>emptyList());
    }

    @Override
    public List<HeroImage> getMenuImages() {
        return (List<HeroImage>) (List) (menuImages != null ? menuImages : Collections.<HeroImageResource>emptyList());
    }

    @Override
    public List<Object> getNearby() {
        // Returns the stored list itself when set. SearchResultClientAdapter overrides this getter
        // and getWallet to return its converted lists.
        return (List<Object>) (nearby != null ? nearby : Collections.<Object>emptyList());
    }

    @Override
    public List<Site> getSites() {
        return (List<Site>) (List) (sites != null ? sites : Collections.<SiteResource>emptyList());
    }

    @Override
    public List<Tag> getTags() {
        return (List<Tag>) (List) (tags != null ? tags : Collections.<TagResource>emptyList());
    }

    @Override
    public List<Object> getWallet() {
        return (List<Object>) (wallet != null ? wallet : Collections.<Object>emptyList());
    }

    @Override
    public List<HeroImage> getWelcomeImages() {
        return (List<HeroImage>) (List) (welcomeImages != null ? welcomeImages : Collections.<HeroImageResource>emptyList());
    }

    @JsonProperty("configuration")
    public void setConfigurationMap(Map<String,Object> configurationMap) {
        this.configurationMap = configurationMap;
    }

    /**
     * @param heroImages the heroImages to set
     */
    public void setHeroImages(List<HeroImageResource> heroImages) {
        this.heroImages = heroImages;
    }

    /**
     * @param invites the invites to set
     */
    public void setInvites(List<InviteResource> invites) {
        this.invites = invites;
    }

    /**
     * @param menuImages the menuImages to set
     */
    public void setMenuImages(List<HeroImageResource> menuImages) {
        this.menuImages = menuImages;
    }

    /**
     * @param nearby the nearby to set
     */
    public void setNearby(List<Object> nearby) {
        this.nearby = nearby;
    }

    /**
     * @param sites the sites to set
     */
    public void setSites(List<SiteResource> sites) {
        this.sites = sites;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(List<TagResource> tags) {
        this.tags = tags;
    }

    /**
     * @param wallet the wallet to set
     */
    public void setWallet(List<Object> wallet) {
        this.wallet = wallet;
    }

    /**
     * @param welcomeImages the welcomeImages to set
     */
    public void setWelcomeImages(List<HeroImageResource> welcomeImages) {
        this.welcomeImages = welcomeImages;
    }

    /**
     * Makes a shallow copy: every field, including the lists and the configuration map, is shared
     * with the source. Changing an element in one object therefore shows in the other.
     */
    public SearchResultResource(SearchResultResource source) {
        
        tags = source.tags;
        heroImages = source.heroImages;
        welcomeImages = source.welcomeImages;
        menuImages = source.menuImages;
        sites = source.sites;
        configurationMap = source.configurationMap;
        invites = source.invites;
        nearby = source.nearby;
        wallet = source.wallet;
        
    }
}
