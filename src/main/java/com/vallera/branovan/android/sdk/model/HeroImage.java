package com.vallera.branovan.android.sdk.model;

/**
 * A hero, welcome or menu image: a tile that opens a screen or resource.
 */
public interface HeroImage {
    /**
     * Verification the consumer needs before the image opens.
     */
    enum HeroVerificationMethod {
        SMS,
        EMAIL,
        NONE
    }

    HeroImageDisplayMode getDisplayMode();

    String getHeroImageKey();

    String getImageUrl();

    Integer getOrder();

    String getResource();

    HeroImageScreen getScreen();

    String getScreenTitle();

    String getSecondaryImageUrl();

    HeroImageSettings getSettings();

    HeroVerificationMethod getVerificationMethod();

    boolean isActive();

    boolean isPost();
}
