package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;

import timber.log.Timber;

/**
 * Platform version checks and lookups of the app's own objects from a Context.
 */
public final class AppVersionUtils {

    /** The API level of the device. */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private AppVersionUtils() {
    }

    /** POST_NOTIFICATIONS is a runtime permission from Android 13 (API 33). */
    public static boolean requiresNotificationPermission() {
        return sdkVersion >= 33;
    }

    public static boolean isAtLeastAndroid13() {
        return sdkVersion >= 33;
    }

    public static boolean isAtLeastAndroid11() {
        return sdkVersion >= 30;
    }

    /**
     * The activity the context is, or wraps; for the application (callers pass it), the main
     * activity attached last; null when there is none.
     */
    public static Activity getActivity(Context context) {
        for (Context wrapped = context; wrapped != null;
                wrapped = wrapped instanceof ContextWrapper ? ((ContextWrapper) wrapped).getBaseContext() : null) {
            if (wrapped instanceof Activity) {
                return (Activity) wrapped;
            }
        }
        final WhiteLabelApplication application = getWhiteLabelApplication(context);
        final Object current = application != null ? application.getCurrentActivity().get() : null;
        return current instanceof Activity ? (Activity) current : null;
    }

    /**
     * The context's application, or null when it is no WhiteLabelApplication.
     */
    public static WhiteLabelApplication getWhiteLabelApplication(Context context) {
        if (context == null) {
            return null;
        }
        final Context application = context.getApplicationContext();
        return application instanceof WhiteLabelApplication ? (WhiteLabelApplication) application : null;
    }

    /**
     * The installed version name, or null when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Could not read the version name");
            return null;
        }
    }

    /**
     * True when the installed version is at least the required one. A missing or unreadable
     * requirement is met by every version; parts are compared numerically, "1.10.0" after "1.9.0".
     */
    public static boolean isAtLeast(Context context, String requiredVersion) {
        final String required = requiredVersion == null ? null : AppUtils.extractVersion(requiredVersion);
        final String installedName = getVersionName(context);
        final String installed = installedName == null ? null : AppUtils.extractVersion(installedName);
        if (required == null || installed == null) {
            return true;
        }
        final String[] have = installed.split("\\.");
        final String[] need = required.split("\\.");
        for (int i = 0; i < 3; i++) {
            final int compare = Long.compare(Long.parseLong(have[i]), Long.parseLong(need[i]));
            if (compare != 0) {
                return compare > 0;
            }
        }
        return true;
    }
}
