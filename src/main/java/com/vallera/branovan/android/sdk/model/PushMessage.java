/*
 * Wraps a push notification's alert text and its extras Bundle. It is built either from an Urban
 * Airship PushMessage or directly from text and a bundle, and its getters read named extras back
 * from that bundle.
 */
package com.vallera.branovan.android.sdk.model;

import android.os.Bundle;

public class PushMessage {
    private final String message;
    private final Bundle pushBundle;

    private PushMessage(String str, Bundle bundle) {
        this.message = str;
        this.pushBundle = bundle;
    }

    public static PushMessage get(com.urbanairship.push.PushMessage pushMessage) {
        return new PushMessage(pushMessage.getAlert(), pushMessage.getPushBundle());
    }

    /**
     * Bundle.getString returns null when the key is absent, so a push without an action yields
     * null.
     */
    public String getAction() {
        return this.pushBundle.getString("action");
    }

    public String getMessage() {
        return this.message;
    }

    public String getResource() {
        return this.pushBundle.getString("resource");
    }

    public String getString(String str) {
        return this.pushBundle.getString(str);
    }

    public static PushMessage get(String str, Bundle bundle) {
        return new PushMessage(str, bundle);
    }
}
