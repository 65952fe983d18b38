/*
 * Factory for the search resource types a Search can filter on; each one is a
 * SimpleSearchResourceType holding a fixed wire name.
 */
package com.vallera.branovan.android.sdk.model;

public class SearchResourceTypes {
    /**
     * Jackson writes these strings for each type through getName, so they must match what the
     * receiver of a serialized search expects.
     */
    private static final String CONFIGURATION = "configuration";
    private static final String HERO_IMAGE = "hero_image";
    private static final String INVITE = "invite";
    private static final String MENU_IMAGE = "menu_image";
    private static final String NEARBY = "nearby";
    private static final String SITE = "site";
    private static final String TAG = "tag";
    private static final String WALLET = "wallet";
    private static final String WELCOME_IMAGE = "welcome_image";

    /**
     * Each call returns a new instance, but instances compare equal by name. So
     * configurationType().equals(configurationType()) is true, and either instance can be used in
     * lists or sets.
     */
    public static SearchResourceType configurationType() {
        return new SimpleSearchResourceType(CONFIGURATION);
    }

    public static SearchResourceType heroImageType() {
        return new SimpleSearchResourceType(HERO_IMAGE);
    }

    public static SearchResourceType inviteType() {
        return new SimpleSearchResourceType(INVITE);
    }

    public static SearchResourceType menuImageType() {
        return new SimpleSearchResourceType(MENU_IMAGE);
    }

    public static SearchResourceType nearbyType() {
        return new SimpleSearchResourceType(NEARBY);
    }

    public static SearchResourceType siteType() {
        return new SimpleSearchResourceType(SITE);
    }

    public static SearchResourceType tagType() {
        return new SimpleSearchResourceType(TAG);
    }

    public static SearchResourceType walletType() {
        return new SimpleSearchResourceType(WALLET);
    }

    public static SearchResourceType welcomeImageType() {
        return new SimpleSearchResourceType(WELCOME_IMAGE);
    }
}
