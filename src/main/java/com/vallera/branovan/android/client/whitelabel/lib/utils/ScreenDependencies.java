/*
 * Bundles a context, a HomeView and the SDK instance into one holder whose final fields are set
 * once by the constructor.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.content.Context;

import com.vallera.branovan.android.sdk.BranovanSdk;

import app.camera.HomeView;

public final class ScreenDependencies {
    public final Context context;
    public final HomeView repository;
    public final BranovanSdk sdk;

    public ScreenDependencies(Context context, HomeView repository, BranovanSdk sdk) {
        this.context = context;
        this.repository = repository;
        this.sdk = sdk;
    }
}
