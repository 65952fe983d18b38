/*
 * Keeps the app's persisted state in one private SharedPreferences file: last map site, the app
 * configuration as JSON, the external login provider and whether its login is still in progress,
 * the last known location, the account-update flags and wallet sync status, plus a check of
 * whether notifications can reach the user. On construction it turns any set per-provider boolean
 * key into the single EXTERNAL_LOGIN_TYPE string, with the in-progress flag for registration keys,
 * and deletes that boolean key. Every write goes through its own editor and apply(), so each key
 * is saved asynchronously and independently of the others.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.fasterxml.jackson.core.type.TypeReference;
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource;

import androidx.core.app.NotificationManagerCompat;
import logging.Log2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public final class AppPreferences {
    /**
     * Each key is this class's fully qualified name plus a suffix, so moving or renaming the class
     * changes every key, and values saved under the old keys are no longer read.
     */
    public static final String MAP_LAST_LAT = AppPreferences.class.getName().concat(".mapLastLat");
    public static final String MAP_LAST_LON = AppPreferences.class.getName().concat(".mapLastLon");
    public static final String MAP_LAST_SITE = AppPreferences.class.getName().concat(".mapLastSite");
    public static final String APP_CONFIGURATION = AppPreferences.class.getName().concat(".appConfiguration");
    public static final String LAST_DETAIL_KEY = AppPreferences.class.getName().concat(".lastDetailKey");
    public static final String LAST_WELCOME_IMAGE_SHOWN = AppPreferences.class.getName().concat(".lastWelcomeImageShown");
    public static final String HAS_SHOWN_BACKGROUND_LOCATION_PERMISSIONS_RATIONALE_FIRST_TIME = AppPreferences.class.getName().concat(".hasShownBackgroundLocationPermissionsRationaleFirstTime");
    public static final String LAST_WALLET_COUNT = AppPreferences.class.getName().concat(".lastWalletCount");
    public static final String UNREAD_WALLET_COUNT_PUSH_ENABLED = AppPreferences.class.getName().concat(".unreadWalletCountPushEnabled");
    public static final String UNREAD_WALLET_COUNT_PUSH_DISABLED = AppPreferences.class.getName().concat(".unreadWalletCountPushDisabled");
    public static final String LAST_CHANNEL_KEY = AppPreferences.class.getName().concat(".lastChannelKey");
    public static final String LAST_KNOWN_LOCATION_LAT = AppPreferences.class.getName().concat(".lastKnownLocationLat");
    public static final String LAST_KNOWN_LOCATION_LON = AppPreferences.class.getName().concat(".lastKnownLocationLon");
    /**
     * Not a complete key: getFenceDwellMinutes appends a beacon's site key to it, giving one
     * stored timestamp per site.
     */
    public static final String FENCE_DWELL_PREFIX = AppPreferences.class.getName().concat(".fenceDwellPrefix");
    public static final String FACEBOOK_REGISTRATION = AppPreferences.class.getName().concat(".facebookRegistration");
    public static final String FACEBOOK_USER = AppPreferences.class.getName().concat(".facebookUser");
    public static final String APPLE_REGISTRATION = AppPreferences.class.getName().concat(".appleRegistration");
    public static final String APPLE_USER = AppPreferences.class.getName().concat(".appleUser");
    public static final String APPLE_STATE = AppPreferences.class.getName().concat(".appleState");
    public static final String AZURE_USER = AppPreferences.class.getName().concat(".azureUser");
    public static final String GOOGLE_REGISTRATION = AppPreferences.class.getName().concat(".googleRegistration");
    public static final String GOOGLE_USER = AppPreferences.class.getName().concat(".googleUser");
    public static final String EMAIL = AppPreferences.class.getName().concat(".email");
    public static final String LOGIN_USERNAME = AppPreferences.class.getName().concat(".loginUsername");
    public static final String LAST_VERSION_NOTIFIED_UPDATE = AppPreferences.class.getName().concat(".lastVersionNotifiedUpdate");
    public static final String EXTERNAL_LOGIN_TYPE = AppPreferences.class.getName().concat(".externalLoginType");
    public static final String IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE = AppPreferences.class.getName().concat(".inTheMiddleOfExternalLoginType");
    public static final String WALLET_SYNC_DATE = AppPreferences.class.getName().concat(".walletSyncDate");
    public static final String WALLET_SYNC_SUCCESS = AppPreferences.class.getName().concat(".walletSyncSuccess");
    public static final String MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE = AppPreferences.class.getName().concat(".membershipCardNotFromOrientationChange");
    public static final String PREVIOUS_EXTERNAL_LOGIN_TYPE = AppPreferences.class.getName().concat(".previousExternalLoginType");
    public static final String KEY_PASSWORD = AppPreferences.class.getName().concat(".password");
    public static final String KEY_GEO = AppPreferences.class.getName().concat(".geo");
    public static final String AUTH_PROVIDED_CONSUMER = AppPreferences.class.getName().concat(".authProvidedConsumer");
    public static final String MEMBERSHIP_CARD_OPENED = AppPreferences.class.getName().concat(".membershipCardOpened");
    public static final String UPDATE_FLAG = AppPreferences.class.getName().concat(".updateFlag");
    public static final String UPDATE_REQUESTED = AppPreferences.class.getName().concat(".updateRequested");
    public static final String UPDATE_PENDING = AppPreferences.class.getName().concat(".updatePending");
    public final SharedPreferences sharedPreferences;
    public final Context context;
    public final PermissionHelper permissions;

    public AppPreferences(Context context, PermissionHelper permissions) {
        // Mode 0 is Context.MODE_PRIVATE; every AppPreferences instance built on the same context
        // reads and writes the same "S0" file.
        this.sharedPreferences = context.getSharedPreferences("S0", 0);
        this.context = context;
        this.permissions = permissions;
        // Only the first true key in this chain is converted on each construction. If both
        // FACEBOOK_USER and GOOGLE_USER are true, this construction sets FACEBOOK and removes
        // FACEBOOK_USER; the next one finds GOOGLE_USER and sets GOOGLE.
        if (this.sharedPreferences.getBoolean(FACEBOOK_USER, false)) {
            this.setExternalLoginType(LoginProvider.FACEBOOK);
            // The boolean key is removed only after the provider has been written, so a given key
            // is converted once and not again on later constructions.
            this.sharedPreferences.edit().remove(FACEBOOK_USER).apply();
        } else if (this.sharedPreferences.getBoolean(FACEBOOK_REGISTRATION, false)) {
            // Registration keys map to setInProgressExternalLogin, which stores the provider and
            // also sets IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE, whereas user keys store only the
            // provider.
            this.setInProgressExternalLogin(LoginProvider.FACEBOOK);
            this.sharedPreferences.edit().remove(FACEBOOK_REGISTRATION).apply();
        } else if (this.sharedPreferences.getBoolean(GOOGLE_USER, false)) {
            this.setExternalLoginType(LoginProvider.GOOGLE);
            this.sharedPreferences.edit().remove(GOOGLE_USER).apply();
        } else if (this.sharedPreferences.getBoolean(GOOGLE_REGISTRATION, false)) {
            this.setInProgressExternalLogin(LoginProvider.GOOGLE);
            this.sharedPreferences.edit().remove(GOOGLE_REGISTRATION).apply();
        } else if (this.sharedPreferences.getBoolean(AZURE_USER, false)) {
            this.setExternalLoginType(LoginProvider.AZURE);
            this.sharedPreferences.edit().remove(AZURE_USER).apply();
        } else if (this.sharedPreferences.getBoolean(APPLE_USER, false)) {
            this.setExternalLoginType(LoginProvider.APPLE);
            this.sharedPreferences.edit().remove(APPLE_USER).apply();
        } else if (this.sharedPreferences.getBoolean(APPLE_REGISTRATION, false)) {
            this.setInProgressExternalLogin(LoginProvider.APPLE);
            this.sharedPreferences.edit().remove(APPLE_REGISTRATION).apply();
        }
    }

    /**
     * Clears only the in-progress flag and leaves the stored provider, so getExternalLoginType
     * still returns it afterwards.
     */
    public final void clearInProgressExternalLogin() {
        this.sharedPreferences.edit().remove(IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE).apply();
    }


    /**
     * Writes NONE explicitly instead of removing the key; getExternalLoginType gives NONE in both
     * cases.
     */
    public final void resetExternalLogin() {
        this.sharedPreferences.edit().remove(IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE).apply();
        this.setExternalLoginType(LoginProvider.NONE);
    }

    /**
     * Returns null when nothing is stored and also when the stored JSON cannot be parsed; the
     * error is logged, not thrown, so callers must handle null.
     */
    public final AppSettings getAppConfiguration() {
        AppSettings appSettings = null;
        String appConfigurationJson = this.sharedPreferences.getString(APP_CONFIGURATION, null);
        if (appConfigurationJson != null) {
            try {
                // Jackson reads the JSON object into a HashMap<String, Object>, which
                // ConfigurationResource.newInstance then wraps for the AppSettings constructor.
                HashMap mapDeserialized = (HashMap) ObjectMapperHolder.mapper.readValue(appConfigurationJson, new TypeReference<HashMap<String, Object>>() {});
                appSettings = new AppSettings(this.context, ConfigurationResource.newInstance(mapDeserialized));
            } catch (Exception e) {
                Log2.logger.error(e, "Could not deserialize appconfiguration!", new Object[0]);
            }
        }

        return appSettings;
    }

    /**
     * An empty configuration map removes the key, so a later getAppConfiguration returns null
     * rather than an empty AppSettings. If serialization throws, the value saved earlier stays
     * unchanged.
     */
    public final void saveAppConfiguration(AppSettings appSettings) {
        Map<String, Object> mapSerialized = appSettings.configuration.asMap();
        if (mapSerialized.isEmpty()) {
            this.sharedPreferences.edit().remove(APP_CONFIGURATION).apply();
        } else {
            try {
                String jsonString = ObjectMapperHolder.mapper.writeValueAsString(mapSerialized);
                this.sharedPreferences.edit().putString(APP_CONFIGURATION, jsonString).apply();
            } catch (Exception e) {
                Log2.logger.error(e, "Could not serialize appconfiguration!", new Object[0]);
            }

        }
    }

    public final String getMapLastSite() {
        return this.sharedPreferences.getString(MAP_LAST_SITE, null);
    }

    public final void setMapLastSite(String siteKey) {
        this.sharedPreferences.edit().putString(MAP_LAST_SITE, siteKey).apply();
    }

    public final void setLastDetailKey(String detailKey) {
        // A null key removes the entry, so no stale detail key remains after clearing.
        if (detailKey != null) {
            this.sharedPreferences.edit().putString(LAST_DETAIL_KEY, detailKey).apply();
        } else {
            this.sharedPreferences.edit().remove(LAST_DETAIL_KEY).apply();
        }

    }

    // Minutes since the stored dwell timestamp, or the stored value itself if it is not positive.
    public final long getFenceDwellMinutes(Beacon beacon) {
        // String concatenation turns a null site key into the text "null", so every beacon without
        // a site key shares one entry.
        String key = FENCE_DWELL_PREFIX + beacon.getSiteKey();
        long lastSwamped = this.sharedPreferences.getLong(key, -1L);
        if (lastSwamped > 0L) {
            // Integer division truncates, so a timestamp stored 150,000 ms ago gives 150,000 /
            // 60,000 = 2 minutes, and anything under 60,000 ms gives 0.
            lastSwamped = (System.currentTimeMillis() - lastSwamped) / 60000L;
        }

        return lastSwamped;
    }

    public final void setUnreadWalletCountPushDisabled(int count) {
        this.sharedPreferences.edit().putInt(UNREAD_WALLET_COUNT_PUSH_DISABLED, count).apply();
    }

    /**
     * Reads only the flag and does not check which provider is stored.
     */
    public final boolean isExternalLoginInProgress() {
        return this.sharedPreferences.getBoolean(IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE, false);
    }

    public final LoginProvider getExternalLoginType() {
        LoginProvider loginProvider;
        String loginProviderString = this.sharedPreferences.getString(EXTERNAL_LOGIN_TYPE, null);

        try {
            // valueOf throws for a missing (null) key and for a name matching no constant; both
            // cases land in the catch and give NONE. For example, a stored "OAUTH" returns OAUTH.
            loginProvider = LoginProvider.valueOf(loginProviderString);
        } catch (Exception e) {
            loginProvider = LoginProvider.NONE;
        }

        return loginProvider;
    }

    public final void setExternalLoginType(LoginProvider loginProvider) {
        // Stores the constant's name(), so renaming a LoginProvider constant makes values already
        // saved under the old name read back as NONE.
        this.sharedPreferences.edit().putString(EXTERNAL_LOGIN_TYPE, loginProvider.name()).apply();
    }

    public final void setInProgressExternalLogin(LoginProvider loginProvider) {
        // The provider and the flag are written by two separate apply() calls, not in one editor
        // transaction.
        this.setExternalLoginType(loginProvider);
        this.sharedPreferences.edit().putBoolean(IN_THE_MIDDLE_OF_EXTERNAL_LOGIN_TYPE, true).apply();
    }

    public final void setLoginUsername(String username) {
        this.sharedPreferences.edit().putString(LOGIN_USERNAME, username).apply();
    }

    public final Location getLastKnownLocation() {
        Location location = null;
        SharedPreferences prefs = this.sharedPreferences;
        // Coordinates are stored as float and widened to double here, so only float precision of
        // the saved value comes back.
        double latitude = prefs.getFloat(LAST_KNOWN_LOCATION_LAT, 0.0F);
        double longitude = prefs.getFloat(LAST_KNOWN_LOCATION_LON, 0F);
        // Both coordinates must be non-zero. Missing keys default to 0, so this returns null when
        // nothing was saved, and also for any point exactly on the equator or the prime meridian.
        if (BigDecimal.valueOf(latitude).compareTo(BigDecimal.ZERO) != 0 && BigDecimal.valueOf(longitude).compareTo(BigDecimal.ZERO) != 0) {
            // The Location's provider name is the simple class name "AppPreferences", not a system
            // location provider.
            location = new Location(AppPreferences.class.getSimpleName());
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        return location;
    }

    /**
     * Checks three levels in order and stops at the first failure: the runtime POST_NOTIFICATIONS
     * permission when AppVersionUtils reports it is needed, then the app-wide notification switch,
     * then each channel.
     */
    public final boolean hasNotificationPermission() {
        PermissionHelper permissionHelper = this.permissions;

        if (AppVersionUtils.requiresNotificationPermission() && !permissionHelper.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            return false;
        }

        Context context = this.context;
        // API level 26 is where notification channels exist; below it only the app-wide switch is
        // checked, through NotificationManagerCompat.
        if (AppVersionUtils.sdkVersion >= 26) {
            // "notification" is the Context.NOTIFICATION_SERVICE name for NotificationManager.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }
            // A channel with importance 0 has been switched off by the user.
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                if (channel.getImportance() == 0) {
                    return false;
                }
            }
            // Also returned when the app has no channels, because the loop then has nothing to
            // reject.
            return true;
        }

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The three account-update flags; WhiteLabelMainActivity prompts for an account update while
     * one is set, and clears them when no prompt or update screen follows. A missing key is false.
     */
    public final boolean isUpdateFlagSet() {
        return this.sharedPreferences.getBoolean(UPDATE_FLAG, false);
    }

    public final boolean isUpdateRequested() {
        return this.sharedPreferences.getBoolean(UPDATE_REQUESTED, false);
    }

    public final boolean isUpdatePending() {
        return this.sharedPreferences.getBoolean(UPDATE_PENDING, false);
    }

    /**
     * Removing the key makes isUpdateFlagSet read the false default again; the two methods below
     * work the same way for their flags.
     */
    public final void clearUpdateFlag() {
        this.sharedPreferences.edit().remove(UPDATE_FLAG).apply();
    }

    public final void clearUpdateRequest() {
        this.sharedPreferences.edit().remove(UPDATE_REQUESTED).apply();
    }

    public final void clearUpdatePending() {
        this.sharedPreferences.edit().remove(UPDATE_PENDING).apply();
    }

    public final void setWalletSyncFailed() {
        // Stores an explicit false instead of removing the key, so the key stays present after a
        // failure.
        this.sharedPreferences.edit().putBoolean(WALLET_SYNC_SUCCESS, false).apply();
    }

}
