/*
 * Holds one hero image entry (image URLs, order, target screen, display mode, display settings,
 * verification rule, owning account and channels) as a JSON-mapped implementation of HeroImage.
 * Jackson fills it through the setters, using the named serializer and deserializer classes for
 * the display mode and screen, and reads it back through the getters. Values are stored as given;
 * the only conversion is in getVerificationMethod, which maps a raw string to an enum.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import com.vallera.branovan.android.lib.resource.util.HeroImageDisplayModeDeserializer;
import com.vallera.branovan.android.lib.resource.util.HeroImageDisplayModeSerializer;
import com.vallera.branovan.android.lib.resource.util.HeroImageScreenDeserializer;
import com.vallera.branovan.android.lib.resource.util.HeroImageScreenSerializer;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode;
import com.vallera.branovan.android.sdk.model.HeroImageScreen;
import com.vallera.branovan.android.sdk.model.HeroImageSettings;

import java.util.List;

public class HeroImageResource implements HeroImage {
    private AccountResource account;

    private boolean active;

    private List<ChannelResource> channels;

    private String heroImageKey;

    /**
     * Boxed, so it stays null when no order is set, and callers that unbox it must allow for that.
     */
    private Integer order;

    private String resource;

    private String secondaryImageUrl;

    private String imageUrl;

    private boolean post;

    private String screenTitle;

    /**
     * Written and read by the named serializer and deserializer classes instead of Jackson's
     * defaults; screen below is handled the same way.
     */
    @JsonSerialize(using = HeroImageDisplayModeSerializer.class)
    @JsonDeserialize(using = HeroImageDisplayModeDeserializer.class)
    private HeroImageDisplayMode displayMode;

    @JsonSerialize(using = HeroImageScreenSerializer.class)
    @JsonDeserialize(using = HeroImageScreenDeserializer.class)
    private HeroImageScreen screen;

    private HeroImageSettingsResource settings;

    /**
     * Kept as the raw string from the JSON; getVerificationMethod maps it to an enum on each read.
     */
    private String verificationMethod;

    public AccountResource getAccount() {
        return this.account;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<ChannelResource> getChannels() {
        return this.channels;
    }

    @Override
    public HeroImageDisplayMode getDisplayMode() {
        return this.displayMode;
    }

    @Override
    public String getHeroImageKey() {
        return this.heroImageKey;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public Integer getOrder() {
        return this.order;
    }

    @Override
    public String getResource() {
        return this.resource;
    }

    @Override
    public HeroImageScreen getScreen() {
        return this.screen;
    }

    @Override
    public String getScreenTitle() {
        return this.screenTitle;
    }

    @Override
    public String getSecondaryImageUrl() {
        return this.secondaryImageUrl;
    }

    /**
     * Declared as the interface type, while setSettings takes HeroImageSettingsResource, which
     * gives Jackson a concrete class to build.
     */
    @Override
    public HeroImageSettings getSettings() {
        return this.settings;
    }

    @Override
    public HeroVerificationMethod getVerificationMethod() {
        // Matching is exact and case-sensitive: "SMS" gives SMS, "EMAIL" gives EMAIL, and null,
        // "sms" or any other string gives NONE.
        if ("SMS".equals(verificationMethod)) {
            return HeroVerificationMethod.SMS;
        }
        if ("EMAIL".equals(verificationMethod)) {
            return HeroVerificationMethod.EMAIL;
        }
        return HeroVerificationMethod.NONE;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isPost() {
        return this.post;
    }

    public void setAccount(AccountResource account) {
        this.account = account;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setChannels(List<ChannelResource> channels) {
        this.channels = channels;
    }

    public void setDisplayMode(HeroImageDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setHeroImageKey(String heroImageKey) {
        this.heroImageKey = heroImageKey;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setScreen(HeroImageScreen screen) {
        this.screen = screen;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public void setSecondaryImageUrl(String secondaryImageUrl) {
        this.secondaryImageUrl = secondaryImageUrl;
    }

    public void setSettings(HeroImageSettingsResource settings) {
        this.settings = settings;
    }

    /**
     * Accepts any string; values other than the exact "SMS" or "EMAIL" read back as NONE.
     */
    public void setVerificationMethod(String verificationMethod) {
        this.verificationMethod = verificationMethod;
    }
}
