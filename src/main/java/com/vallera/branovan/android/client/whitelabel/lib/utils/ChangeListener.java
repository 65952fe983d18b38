package com.vallera.branovan.android.client.whitelabel.lib.utils;

/**
 * Told by the form's input views (opt-in views, image, date picker) when their value changes, so
 * the form can enable its submit button while the fields are valid.
 */
public interface ChangeListener {
    void updateSubmitEnabled();
}
