/*
 * Describes a search request. A Builder fills one SearchResource, and build returns it as a
 * Search, whose getters are what gets serialized. Types accumulate through addType, while each of
 * the other setters replaces its value. build returns the same instance every time, so each
 * Builder should serve only one search.
 */
package com.vallera.branovan.android.sdk.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.core.SearchResource;
import com.vallera.branovan.android.lib.resource.util.NearbySearchTagsSerializer;

import java.util.ArrayList;
import java.util.List;

public abstract class Search {
    public static class Builder {
        private SearchResource search = new SearchResource();

        /**
         * Copies the current types into a new list, treating null as no types, then appends the
         * new one. Earlier types are kept, and so are duplicates: with [nearby] set, addType(site)
         * gives [nearby, site], and a second addType(site) gives [nearby, site, site].
         */
        public Builder addType(SearchResourceType searchResourceType) {
            ArrayList arrayList = new ArrayList();
            List types = this.search.getTypes();
            if (types != null) {
                arrayList.addAll(types);
            }
            arrayList.add(searchResourceType);
            SearchResource searchResource = this.search;
            if (arrayList.isEmpty()) {
                arrayList = null;
            }
            searchResource.setTypes(arrayList);
            return this;
        }

        public Search build() {
            return this.search;
        }

        public Builder setChannelKeys(List<String> list) {
            this.search.setChannelKeys(list);
            return this;
        }

        public Builder setDistance(double d) {
            this.search.setDistance(d);
            return this;
        }

        public Builder setFrom(int i) {
            this.search.setFrom(i);
            return this;
        }

        public Builder setLocation(Location location) {
            this.search.setLocation(location);
            return this;
        }

        public Builder setSearchText(String str) {
            this.search.setSearchText(str);
            return this;
        }

        public Builder setSize(int i) {
            this.search.setSize(i);
            return this;
        }

        /**
         * Copies the caller's list into a new ArrayList, so later changes to that list don't reach
         * the search. A null list becomes an empty list, not null.
         */
        public Builder setTags(List<String> list) {
            ArrayList arrayList = new ArrayList();
            if (list != null) {
                arrayList.addAll(list);
            }
            this.search.setTags(arrayList);
            return this;
        }
    }

    public abstract List<String> getChannelKeys();

    public abstract Double getDistance();

    public abstract int getFrom();

    public abstract Location getLocation();

    public abstract String getSearchText();

    public abstract int getSize();

    /**
     * Tags are written by NearbySearchTagsSerializer instead of by Jackson's default list
     * handling.
     */
    @JsonSerialize(using = NearbySearchTagsSerializer.class)
    public abstract List<String> getTags();

    public abstract List<SearchResourceType> getTypes();
}
