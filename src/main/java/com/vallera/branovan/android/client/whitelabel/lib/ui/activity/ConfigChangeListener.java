package com.vallera.branovan.android.client.whitelabel.lib.ui.activity;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

import app.config.ConfigListener;

/**
 * Registered while the main activity is resumed: a new configuration re-applies the themed window
 * (background and bars) to the activity.
 */
public final class ConfigChangeListener extends ConfigListener {
    public final WhiteLabelMainActivity activity;

    public ConfigChangeListener(WhiteLabelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigurationUpdated() {
        DisplayUtils.postWindowUpdate(activity);
    }
}
