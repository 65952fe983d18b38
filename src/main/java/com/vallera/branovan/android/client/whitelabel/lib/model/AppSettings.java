/*
 * Gives typed read access to a key/value Configuration of app settings. Each getter looks up one
 * key and turns the stored string or number into the value callers need, or returns a fixed
 * default when the key is missing. Settings stored as text are parsed here: the app-switch list
 * and platform versions as JSON through the shared ObjectMapperHolder mapper, and the default
 * location as a comma-separated pair. Parse failures are logged with Timber and give an empty list
 * or null instead of throwing. The ThemeResources resolver is constructed with this object.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import android.content.Context;
import android.location.Location;

import com.fasterxml.jackson.databind.type.TypeFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources;
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource;
import com.vallera.branovan.android.sdk.model.Configuration;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {
    public final Configuration configuration;
    public final ThemeResources resolver;
    public HashMap cache;

    public AppSettings(Context context, Configuration configuration) {
        // A null configuration is replaced with one built from an empty map, so every getter below
        // can call it without a null check and gets its default.
        this.configuration = configuration == null ? ConfigurationResource.newInstance(Collections.emptyMap()) : configuration;
        this.resolver = new ThemeResources(context, this);
    }

    public String getRegistrationFields() {
        return configuration.getString("registrationFields", null);
    }

    /**
     * "disabled" when registration is switched off (see AppUtils.isDisabled); null when not set.
     */
    public String getRegistrationSetting() {
        return configuration.getString("registration", null);
    }

    /**
     * -1.0 when the key is unset.
     */
    public final double getHomeScreenBorder() {
        return configuration.getDouble("homeScreenBorder", -1.0);
    }

    /**
     * The key is "select" followed by the index; for example, index 2 reads "select2". Returns
     * null when that key is unset.
     */
    public String getSelectField(int index) {
        String key = "select" + index;
        return configuration.getString(key, null);
    }

    public String getMandatoryFields() {
        return configuration.getString("mandatoryFields", null);
    }

    public String getOptIns() {
        return configuration.getString("optIns", null);
    }

    /**
     * Parses the "appSwitch" JSON array into AppSwitch objects and drops any whose channel key is
     * blank. A missing or empty value, or JSON that fails to parse, gives an empty list rather
     * than null.
     */
    public final ArrayList<AppSwitch> getAppSwitches() {
        String switches = configuration.getString("appSwitch", null);

        ArrayList<AppSwitch> appSwitches = new ArrayList<>();

        if (switches != null && !switches.isEmpty()) {
            try {
                ObjectMapper mapper = ObjectMapperHolder.mapper;
                TypeReference<List<AppSwitch>> reference = new TypeReference<List<AppSwitch>>() {};
                // Resolve the generic list type, then read the JSON with it
                TypeFactory typeFactory = mapper.getTypeFactory();
                appSwitches.addAll(
                        (List<AppSwitch>) mapper.readValue(switches, typeFactory.constructType(reference.getType())));
            } catch (Exception ex) {
                Timber.e(ex, "App Switch Failed to convert app switches");
            }
        }

        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited. For example, with [A, B (blank key), C] only index 1 is removed, leaving [A,
        // C].
        for (int i = appSwitches.size() - 1; i >= 0; i--) {
            if (AppUtils.isStringBlank(appSwitches.get(i).getChannelKey())) {
                appSwitches.remove(i);
            }
        }

        return appSwitches;
    }

    /**
     * Reads "defaultLocation" as "latitude,longitude"; for example, "51.5,-0.12" gives latitude
     * 51.5 and longitude -0.12. Returns null when the value is unset, shorter than four
     * characters, not exactly two comma-separated parts, or not numeric. Number errors are caught
     * and logged.
     */
    public final Location getDefaultLocation() {
         String s = configuration.getString("defaultLocation", null);
         Location location = null;

         try {
             if (s != null && s.length() > 3) {
                 String[] gpsValues = s.split(",");

                 if (gpsValues.length == 2) {
                     double lat = Double.parseDouble(gpsValues[0]);
                     double lng = Double.parseDouble(gpsValues[1]);

                     // The provider name is AppUtils' simple class name, and only latitude and
                     // longitude are set.
                     location = new Location(AppUtils.class.getSimpleName());
                     location.setLatitude(lat);
                     location.setLongitude(lng);
                 }
             }
         } catch (Exception ex) {
             Timber.e(ex, "Exception when getting location from str: " + s);
         }

         return location;
    }

    public final double getSearchRadius() {
        return configuration.getDouble("searchRadius", 1000.0);
    }

    public final double getAspectRatio() {
        return configuration.getDouble("aspectRatio", 2.1333);
    }

    /**
     * Maps the "identityService" name, ignoring case, to 1 for DEFAULT, 2 for MICROSOFT_AZURE and
     * 3 for OAUTH; for example, "oauth" gives 3. Unset or unrecognised names give 1.
     */
    public final int getIdentityService() {
        String identityServiceStr = configuration.getString("identityService", "DEFAULT");

        int values[] = {1, 2, 3};
        for (int value : values) {
            String foundStr;
            switch (value) {
                case 1:
                    foundStr = "DEFAULT";
                    break;
                case 2:
                    foundStr = "MICROSOFT_AZURE";
                    break;
                case 3:
                    foundStr = "OAUTH";
                    break;
                default:
                    throw null;
            }

            if (foundStr.equalsIgnoreCase(identityServiceStr)) {
                return value;
            }
        }

        return 1;
    }

    public final int getPasswordStrength() {
        return configuration.getInt("passwordStrength", 0);
    }

    /**
     * Reads a JSON object such as {"android": "..."} and passes the text of its "android" entry to
     * AppUtils.extractVersion; when there is no such key, extractVersion gets null. Blank input
     * returns null, and so does input the mapper cannot read as a map, after logging.
     */
    public static String parsePlatformValue(String data) {
        if (!AppUtils.isStringBlank(data)) {
            try {
                Map<?, ?> versions = (Map<?, ?>) ObjectMapperHolder.mapper.readValue(data, Map.class);
                String ver = versions.containsKey("android") ? versions.get("android").toString() : null;
                return AppUtils.extractVersion(ver);
            } catch (IOException e) {
                Timber.e("Failed to map %s to version", data);
            }
        }

        return null;
    }

    /**
     * Only the exact, case-sensitive value "enhanced" counts. An unset key reads as "standard" and
     * gives false.
     */
    public boolean isEnhancedRegistration() {
        return configuration.getString("registrationTemplate", "standard").equals("enhanced");
    }

    public String getTexts() {
        return configuration.getString("texts", null);
    }
}
