/*
 * Stores the host ScreenHost and a Facebook LoginButton, and gives access to the application
 * through that host; the WelcomeFragment passed to the constructor is not stored.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import app.actions.ScreenHost;
import app.hero.WelcomeFragment;

import com.facebook.login.widget.LoginButton;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

public final class LoginButtonHolder {
    public final ScreenHost activity;
    public final LoginButton loginButton;

    public LoginButtonHolder(ScreenHost activity, LoginButton loginButton, WelcomeFragment welcomeFragment) {
        this.activity = activity;
        this.loginButton = loginButton;
    }

    public final WhiteLabelApplication getApplication2() {
        // Casts the host to WhiteLabelMainActivity, so any other ScreenHost implementation causes
        // a ClassCastException here.
        return (WhiteLabelApplication) ((WhiteLabelMainActivity) this.activity).getApplication();
    }
}
