package com.vallera.branovan.android.sdk.model;

/**
 * Read-only hero-image display options: colours, alignments, overlay text and the show-balance
 * value all come back as strings, along with a DataCapture object.
 */
public interface HeroImageSettings {
    String getBackgroundColour();

    DataCapture getDataCapture();

    String getShowBalance();

    String getTextAlign();

    String getTextColour();

    String getTextOnImage();

    String getVerticalAlign();
}
