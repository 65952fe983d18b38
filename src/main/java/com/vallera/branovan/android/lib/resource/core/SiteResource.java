package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import branovan.support.BranovanUtils;

import android.location.Location;

import com.vallera.branovan.android.sdk.model.Site;

import java.io.Serializable;
import java.util.List;

/**
 * Site as read from JSON. Location is kept as its raw string and parsed only when asked for.
 */
public class SiteResource implements Site, Serializable {

    private String accountKey;
    private String siteKey;
    private String name;
    private boolean hidden;
    private AddressResource address;
    private String description;
    /**
     * The radius is kept as a string, exactly as received.
     */
    private String locationRadius;
    private String imageUrl;
    private String contactName;
    private String contactPhone;
    private String contactEmail;
    private String openingDetails;
    private String location;
    /**
     * Pods and siteGroupKeys are returned as stored, so unlike the list getters elsewhere they can
     * be null.
     */
    private List<String> pods;
    private List<String> siteGroupKeys;
    private AttributesResource attributes;
    private OpeningHoursResource openingHours;

    public SiteResource() {
    }

    @Override
    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public AddressResource getAddress() {
        return address;
    }

    @Override
    public AttributesResource getAttributes() {
        return attributes;
    }

    @Override
    public String getContactEmail() {
        return contactEmail;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public String getContactPhone() {
        return contactPhone;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Parses the stored string again on every call. Jackson ignores it, so the raw string goes
     * through the "location" accessor pair unchanged.
     */
    @Override
    @JsonIgnore
    public Location getLocation() {
        return BranovanUtils.parseLocation(location);
    }

    @Override
    public String getLocationRadius() {
        return locationRadius;
    }

    /**
     * Pairs with setLocation(String) under "location". The name differs from getLocation because
     * that getter returns a parsed Location.
     */
    @JsonProperty("location")
    public String getLocationStr() {
        return location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOpeningDetails() {
        return openingDetails;
    }

    /**
     * May return null; there is no defaulting here, unlike the day lists inside
     * OpeningHoursResource.
     */
    @Override
    public OpeningHoursResource getOpeningHours() {
        return openingHours;
    }

    @Override
    public List<String> getPods() {
        return pods;
    }

    @Override
    public List<String> getSiteGroupKeys() {
        return siteGroupKeys;
    }

    @Override
    public String getSiteKey() {
        return siteKey;
    }

    /**
     * An absent hidden flag stays at its default of false.
     */
    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param accountKey the accountKey to set
     */
    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(AddressResource address) {
        this.address = address;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(AttributesResource attributes) {
        this.attributes = attributes;
    }

    /**
     * @param contactEmail the contactEmail to set
     */
    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    /**
     * @param contactName the contactName to set
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * @param contactPhone the contactPhone to set
     */
    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param hidden the hidden to set
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param locationRadius the locationRadius to set
     */
    public void setLocationRadius(String locationRadius) {
        this.locationRadius = locationRadius;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param openingDetails the openingDetails to set
     */
    public void setOpeningDetails(String openingDetails) {
        this.openingDetails = openingDetails;
    }

    /**
     * @param openingHours the openingHours to set
     */
    public void setOpeningHours(OpeningHoursResource openingHours) {
        this.openingHours = openingHours;
    }

    /**
     * @param pods the pods to set
     */
    public void setPods(List<String> pods) {
        this.pods = pods;
    }

    /**
     * @param siteGroupKeys the siteGroupKeys to set
     */
    public void setSiteGroupKeys(List<String> siteGroupKeys) {
        this.siteGroupKeys = siteGroupKeys;
    }

    /**
     * @param siteKey the siteKey to set
     */
    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }
}
