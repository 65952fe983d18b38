// Stand-in for the push provider's SDK (not served by the registry): only the members the app calls.
// One shared instance; no push service is reached.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship SHARED = new UAirship();

    private final PushManager pushManager = new PushManager();
    private final PrivacyManager privacyManager = new PrivacyManager();

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }
}
