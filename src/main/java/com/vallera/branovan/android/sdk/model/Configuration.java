package com.vallera.branovan.android.sdk.model;

import java.util.Map;

/**
 * Channel configuration as typed key look-ups; each getter returns the default when the key is
 * absent.
 */
public abstract class Configuration {
    public abstract Map<String, Object> asMap();

    public abstract boolean containsKey(String key);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract double getDouble(String key, double defaultValue);

    public abstract int getInt(String key, int defaultValue);

    public abstract String getString(String key, String defaultValue);
}
