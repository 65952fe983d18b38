// Stand-in for the push provider's SDK: which features the user has enabled.
package com.urbanairship;

public class PrivacyManager {

    public static final int FEATURE_PUSH = 1 << 2;

    private int enabledFeatures;

    public boolean isEnabled(int feature) {
        return (enabledFeatures & feature) == feature;
    }

    public void enable(int feature) {
        enabledFeatures |= feature;
    }

    public void disable(int feature) {
        enabledFeatures &= ~feature;
    }
}
