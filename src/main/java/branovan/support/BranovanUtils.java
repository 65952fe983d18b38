package branovan.support;

import timber.log.Timber;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.urbanairship.PrivacyManager;
import com.urbanairship.UAirship;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import preferences.PrefKeys;

/**
 * Simple helper class
 */
public abstract class BranovanUtils {

    public static ObjectMapper objectMapper;

    /**
     * Alphabet used for base64 encoding
     */
    public static final byte[] base64Alphabet = {};

    /**
     * Encodes the bytes as base64 using {@link #base64Alphabet},
     * the last group is padded with '='
     *
     * @param data bytes to encode
     * @return the encoded bytes
     */
    public static byte[] encodeBase64(byte[] data) {
        int length = data.length;
        byte[] alphabet = base64Alphabet;
        int fullGroupsLength = length / 3 * 4;
        byte[] encoded = new byte[length % 3 > 0 ? fullGroupsLength + 4 : fullGroupsLength];
        int in = 0;
        int lineCounter = -1;
        int out = 0;

        while (true) {
            int next = in + 3;
            if (next > length) {
                break;
            }
            int bits = (data[in] & 0xff) << 16 | (data[in + 1] & 0xff) << 8;
            in += 2;
            bits = data[in] & 0xff | bits;
            encoded[out] = alphabet[bits >> 18 & 0x3f];
            encoded[out + 1] = alphabet[bits >> 12 & 0x3f];
            encoded[out + 2] = alphabet[bits >> 6 & 0x3f];
            encoded[out + 3] = alphabet[bits & 0x3f];
            int afterGroup = out + 4;
            if (--lineCounter == 0) {
                out += 5;
                encoded[afterGroup] = '\n';
                lineCounter = 19;
            } else {
                out = afterGroup;
            }
            in = next;
        }

        if (in == length - 1) {
            int bits = (data[in] & 0xff) << 4;
            encoded[out] = alphabet[bits >> 6 & 0x3f];
            encoded[out + 1] = alphabet[bits & 0x3f];
            encoded[out + 2] = '=';
            encoded[out + 3] = '=';
        } else if (in == length - 2) {
            int bits = (data[in] & 0xff) << 10 | (data[in + 1] & 0xff) << 2;
            encoded[out] = alphabet[bits >> 12 & 0x3f];
            encoded[out + 1] = alphabet[bits >> 6 & 0x3f];
            encoded[out + 2] = alphabet[bits & 0x3f];
            encoded[out + 3] = '=';
        }

        return encoded;
    }

    /**
     * Get Device id from secure location,
     * if no device id is fetched or saved generate a random device id and persist it
     *
     * @param context
     * @return deviceid
     */
    public static String getAndroidId(Context context) {
        String id = null;

        try {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Timber.e(e, "Exception when getting secure ANDROID_ID");
        }

        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("", 0);

            id = prefs.getString(PrefKeys.androidIdKey, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(PrefKeys.androidIdKey, id).commit();
            }
        }

        Timber.d("Got android id: %s", id);

        return id;
    }

    /**
     * Parse a location stored as latlng, separated by ','
     * incoming location can be null
     *
     * @param location
     * @return the parsed location
     */
    public static Location parseLocation(String location) {
        Location parsedLocation = null;
        if (location != null) {
            String[] latlng = location.split(",");
            if (latlng.length == 2) {
                String lat = latlng[0];
                String lng = latlng[1];

                double latD = 0d;
                double lngD = 0d;

                try {
                    latD = Double.parseDouble(lat);
                } catch (Exception e) {
                    Timber.w(e, "failed to parse latitude");
                }
                try {
                    lngD = Double.parseDouble(lng);
                } catch (Exception e) {
                    Timber.w(e, "failed to parse longitude");
                }

                parsedLocation = new Location("branovan");
                parsedLocation.setLatitude(latD);
                parsedLocation.setLongitude(lngD);
            }
        }

        return parsedLocation;
    }

    /**
     * Same as parselocation, parse all the locations in a list of strings and
     * convert to locations
     *
     * @param locations
     * @return list of locations
     */
    public static ArrayList<Location> parseLocations(List<String> locations) {
        ArrayList<Location> locationsArray = new ArrayList<Location>();

        if (locations != null) {
            for (String loc : locations) {
                Location location = parseLocation(loc);

                if (location != null) {
                    locationsArray.add(location);
                }
            }
        }

        return locationsArray;
    }

    /**
     * Gets the sdk version mentioned in the sdk.properties
     */
    public static String getSdkVersion() {
        Properties properties = new Properties();
        try {
            // load a properties file
            ClassLoader classLoader = BranovanUtils.class.getClassLoader();
            properties.load(classLoader.getResourceAsStream("sdk.properties"));
        } catch (Exception e) {
            Timber.e(e, "Was not able to get sdk version");
        }

        String version = "";

        if (properties.containsKey("sdk.version")) {
            version = properties.getProperty("sdk.version");
        }

        return version;
    }

    /**
     * Updates the device information in the resource if the values
     * have changed since last update
     *
     * @param device
     */
    public static void updateDeviceResource(DeviceResource device, Context context) {
        String model = Build.MODEL;
        if (hasChanged(device.getModel(), model)) {
            device.setModel(model);
        }

        if (TextUtils.isEmpty(device.getUdid())) {
            String udid = BranovanUtils.getAndroidId(context);
            device.setUdid(udid);
            Timber.d("Changed: udid: " + udid);
        }

        String os = "Android ";

        try {
            os += Build.VERSION.RELEASE;
        } catch (Throwable th) {
            Timber.w("Could not get build version sdk int");
        }
        if (hasChanged(device.getOs(), os)) {
            device.setOs(os);
            Timber.d("Changed: os");
        }

        String model2 = Build.MODEL;

        if (hasChanged(device.getModel(), model2)) {
            device.setModel(model2);
            Timber.d("Changed: model");
        }

        String appid = context.getPackageName();
        if (hasChanged(device.getAppName(), appid)) {
            device.setAppName(appid);
            Timber.d("Changed: packagename");
        }

        String appversion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appversion = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w(e, "Could not find name for appid");
        }
        if (hasChanged(device.getAppVersion(), appversion)) {
            device.setAppVersion(appversion);
            Timber.d("Changed: appversion");
        }

        String sdkversion = BranovanUtils.getSdkVersion();
        if (hasChanged(device.getSdkVersion(), sdkversion)) {
            device.setSdkVersion(sdkversion);
            Timber.d("Changed: sdkversion");
        }
    }

    /**
     * Determine if two values
     * have previously changed value to each other
     *
     * @param oldValue
     * @param newValue
     * @return true if oldvalue have changed to another value
     * either newValue or null
     */
    public static boolean hasChanged(String oldValue, String newValue) {
        boolean changed;

        if (oldValue != null) {
            changed = !oldValue.equals(newValue);
        } else {
            changed = newValue != null;
        }

        if (changed) {
            Timber.d("Detected change, existing:" + oldValue + " new:" + newValue);
        }

        return changed;
    }

    /**
     * Wraps the objects of a list as resources,
     * objects that cannot be wrapped are skipped.
     *
     * @param resources
     * @return the wrapped resources
     */
    public static ArrayList<BranovanResource> toBranovanResources(List<?> resources) {
        ArrayList<BranovanResource> list = new ArrayList<BranovanResource>();

        for (Object obj : resources) {
            BranovanResource poddy = BranovanResource.wrap(obj);
            if (poddy != null) {
                list.add(poddy);
            }
        }

        return list;
    }

    /**
     * Updates the push state of the device resource
     * from the shared airship instance
     */
    public static void syncPush(DeviceResource deviceResource) {

        try {
            UAirship airship = UAirship.shared();

            updatePushState(deviceResource, airship);
        } catch (Exception e) {
            Timber.w(e, "Push not loaded or present");
        }
    }

    /**
     * Copies the push token and the push enabled state into the resource
     *
     * @return true if the resource was changed
     */
    public static boolean updatePushState(DeviceResource deviceResource, UAirship airship) {
        boolean wasUpdated = false;

        try {
            String pushToken = airship.getPushManager().getPushToken();
            if (pushToken != null && !pushToken.equals(deviceResource.getPushToken())) {
                deviceResource.setPushToken(pushToken);
                wasUpdated = true;
            }

            boolean isEnabled = airship.getPrivacyManager().isEnabled(PrivacyManager.FEATURE_PUSH);
            if (isEnabled != deviceResource.isPushEnabled()) {
                deviceResource.setPushEnabled(isEnabled);
                wasUpdated = true;
            }
        } catch (Exception e) {
            Timber.w(e, "Push not loaded or present");
        }

        return wasUpdated;
    }

    /**
     * To serialize data packets.
     *
     * @param object a resource to serialize
     * @return serialized bytes of the resource
     */
    public static byte[] serialize(Object object) {
        ObjectMapper mapper = getObjectMapper();
        long start = System.nanoTime();
        byte[] serialize = null;

        try {
            serialize = mapper.writeValueAsBytes(object);
        } catch (Exception e) {
            Timber.e(e, "Could not serialize:" + object);
        }

        Timber.d("Serialization took:" + ((System.nanoTime() - start) / 1000000) + "");

        return serialize;
    }

    /**
     * To de-serialize data packets.
     *
     * @param bytes  a resource to deserialize
     * @param clazz  to deserialize to
     * @return de-serialized typeObject of the resource
     */
    public static Object deserialize(byte[] bytes, Class clazz) {
        ObjectMapper mapper = getObjectMapper();
        long start = System.nanoTime();
        Object obj = null;

        try {
            obj = mapper.readValue(bytes, clazz);
            Timber.d("Deserialize success, %s", clazz);
        } catch (Exception e) {
            Timber.e(e, "Could not deserialize");
        }

        Timber.d("Deserialization time:" + ((System.nanoTime() - start) / 1000000) + "");

        return obj;
    }

    /**
     * @return objectmapper to be used for serialization and deserialization
     */
    public static ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new KotlinModule.Builder().build());
            objectMapper = mapper;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.US);
            objectMapper.setDateFormat(simpleDateFormat);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // turn off FAIL_ON_UNKNOWN_PROPERTIES in the deserialization config
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }

        return objectMapper;
    }
}
