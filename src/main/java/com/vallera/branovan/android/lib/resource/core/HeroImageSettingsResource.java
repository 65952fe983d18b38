/*
 * Holds the display settings for a hero image (colours, alignment, balance and text-on-image
 * options, data capture) as a JSON-mapped implementation of HeroImageSettings, with plain getters
 * and setters and no conversion.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.DataCapture;
import com.vallera.branovan.android.sdk.model.HeroImageSettings;

public class HeroImageSettingsResource implements HeroImageSettings {
    private DataCaptureResource dataCapture;

    private String backgroundColour;

    /**
     * Kept as a string rather than a boolean, so whatever text the JSON holds passes through
     * unchanged; textOnImage is handled the same way.
     */
    private String showBalance;

    private String textAlign;

    private String textColour;

    private String textOnImage;

    private String verticalAlign;

    @Override
    public String getBackgroundColour() {
        return this.backgroundColour;
    }

    /**
     * Returned as the DataCapture interface, while setDataCapture takes DataCaptureResource, which
     * gives Jackson a concrete class to deserialize into.
     */
    @Override
    public DataCapture getDataCapture() {
        return this.dataCapture;
    }

    @Override
    public String getShowBalance() {
        return this.showBalance;
    }

    @Override
    public String getTextAlign() {
        return this.textAlign;
    }

    @Override
    public String getTextColour() {
        return this.textColour;
    }

    @Override
    public String getTextOnImage() {
        return this.textOnImage;
    }

    @Override
    public String getVerticalAlign() {
        return this.verticalAlign;
    }

    /**
     * Colour and alignment strings are stored exactly as given, with no validation.
     */
    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setDataCapture(DataCaptureResource dataCapture) {
        this.dataCapture = dataCapture;
    }

    public void setShowBalance(String showBalance) {
        this.showBalance = showBalance;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    public void setTextOnImage(String textOnImage) {
        this.textOnImage = textOnImage;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
}
