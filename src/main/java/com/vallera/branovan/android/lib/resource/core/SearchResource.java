/*
 * Extends Search with its own fields for a search request: channel keys, result types, paging
 * offset and size, location with distance, text and tags. The static get factory copies every
 * value from any Search through its getters, so a base instance can be turned into this type. For
 * JSON, Jackson skips the Android Location and writes the location property from
 * getLocationResource instead.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import android.location.Location;

import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceType;

import java.util.Collections;
import java.util.List;

public class SearchResource extends Search {

    private List<String> channelKeys;
    private List<SearchResourceType> types;
    private int from;
    private int size;
    private Location location;
    /**
     * Boxed so that null can mean no distance was given, unlike from and size, which default to 0.
     */
    private Double distance;
    private String searchText;
    private List<String> tags;

    public static SearchResource get(Search baseSearch) {
        
        // With a null argument the result keeps Java defaults: from and size are 0, the other
        // fields are null, and the list getters then return empty lists.
        SearchResource result = new SearchResource();
        
        if (baseSearch != null) {
            // Values are stored exactly as the base getters return them. Lists are not copied
            // here, so the two objects can share them.
            result.setChannelKeys(baseSearch.getChannelKeys());
            result.setTypes(baseSearch.getTypes());
            result.setFrom(baseSearch.getFrom());
            result.setSize(baseSearch.getSize());
            result.setLocation(baseSearch.getLocation());
            result.setDistance(baseSearch.getDistance());
            result.setSearchText(baseSearch.getSearchText());
            result.setTags(baseSearch.getTags());
        }
        
        return result;
    }

    @Override
    public List<String> getChannelKeys() {
        // Falls back to an immutable empty list when unset, and getTags and getTypes do the same.
        // In contrast, distance, location and searchText may be returned as null.
        return channelKeys != null ? channelKeys : Collections.<String>emptyList();
    }

    @Override
    public Double getDistance() {
        return distance;
    }

    @Override
    public int getFrom() {
        return from;
    }

    @Override
    @JsonIgnore
    public Location getLocation() {
        return location;
    }

    @JsonProperty("location")
    public LocationResource getLocationResource() {
        return LocationResource.get(location);
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public List<String> getTags() {
        return tags != null ? tags : Collections.<String>emptyList();
    }

    @Override
    public List<SearchResourceType> getTypes() {
        return types != null ? types : Collections.<SearchResourceType>emptyList();
    }

    /**
     * @param channelKeys the channelKeys to set
     */
    public void setChannelKeys(List<String> channelKeys) {
        this.channelKeys = channelKeys;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * @param searchText the searchText to set
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * @param size the size to set
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * @param types the types to set
     */
    public void setTypes(List<SearchResourceType> types) {
        this.types = types;
    }
}
