// Stand-in for the Facebook app events SDK (the build does not take the served package): only the
// members the app calls. No Facebook service is reached; activations are only logged.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** Logs app events for a context. */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    /** Records that the app was activated (opened); applicationId may be null. */
    public static void activateApp(Application application, String applicationId) {
        Log.d(TAG, "App activated: " + application.getPackageName()
                + (applicationId != null ? " (" + applicationId + ")" : ""));
    }

    /** A logger for the given context. */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }
}
