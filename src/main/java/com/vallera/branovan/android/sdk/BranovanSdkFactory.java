/*
 * Creates the SDK and keeps the latest instance in a static field. Each new get call first shuts
 * down the previous instance with the new call's context, then builds and returns its replacement.
 */
package com.vallera.branovan.android.sdk;

import consumer.BranovanSdkImpl;

import android.content.Context;

import com.vallera.branovan.android.sdk.message.MessageListener;

public class BranovanSdkFactory {

    private static BranovanSdkImpl sdkReference;

    public static BranovanSdk get(final Context context, final BranovanSdkConfiguration configuration, final MessageListener<Object> messageListener, final BranovanSdk.LocationProvider locationProvider) {
        // Shut down the previous instance before replacing it
        if (sdkReference != null) {
            sdkReference.shutdownSdk(context);
        }

        sdkReference = new BranovanSdkImpl(context, configuration, messageListener, locationProvider);
        return sdkReference;
    }
}
