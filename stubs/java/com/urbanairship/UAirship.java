// Stand-in for the push provider's SDK (not served by the registry): only the members the app calls.
// One shared instance; no push service is reached. takeOff keeps the options and gives the device a
// channel id.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

import java.util.UUID;

public class UAirship {

    private static final UAirship SHARED = new UAirship();
    private static volatile boolean flying;

    private final PushManager pushManager = new PushManager();
    private final PrivacyManager privacyManager = new PrivacyManager();
    private final AirshipChannel channel = new AirshipChannel();
    private AirshipConfigOptions options;

    /** Called once takeOff has finished. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static UAirship shared() {
        return SHARED;
    }

    public static boolean isFlying() {
        return flying;
    }

    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        synchronized (SHARED) {
            SHARED.options = options;
            if (SHARED.channel.getId() == null) {
                SHARED.channel.setId(UUID.randomUUID().toString());
            }
            flying = true;
        }
        if (callback != null) {
            callback.onAirshipReady(SHARED);
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
