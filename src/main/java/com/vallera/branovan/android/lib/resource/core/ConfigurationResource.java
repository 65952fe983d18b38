/*
 * Wraps a string-keyed map of configuration values and reads them through typed getters. These
 * getters fall back to a caller-supplied default when a key is missing or its value cannot be
 * converted. Instances come from newInstance or from Jackson through the private creator, and both
 * paths copy the input entries into a map this object owns.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import com.vallera.branovan.android.sdk.model.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the Configuration model
 *
 */
public class ConfigurationResource extends Configuration {
    @JsonProperty
    private final Map<String, Object> configuration = new HashMap<>();

    /**
     * putAll copies the entries, so later changes to the caller's map do not reach this object; a
     * null map leaves the configuration empty.
     */
    @JsonCreator
    private ConfigurationResource(@JsonProperty("configuration") Map<String, Object> configuration) {
        if (configuration != null) {
            this.configuration.putAll(configuration);
        }
    }

    private Map<String, Object> getConfigurationMap() {
        if (this.configuration != null) {
            return this.configuration;
        }
        return Collections.emptyMap();
    }

    public static ConfigurationResource newInstance(Map<String, Object> configuration) {
        return new ConfigurationResource(configuration);
    }

    @Override
    @JsonIgnore public Map<String, Object> asMap() {
        // Returns a new HashMap on each call, so changes made by the caller do not alter the
        // stored configuration.
        Map<String, Object> config = new HashMap<>();
        if (configuration != null) {
            config.putAll(this.configuration);
        }
        return config;
    }

    @Override
    public boolean containsKey(String key) {
        return getConfigurationMap().containsKey(key);
    }


    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = getConfigurationMap().get(key);
        if (value == null) {
            return defaultValue;
        }
        // A non-null value whose text is "true" in any case gives true. Any other value gives
        // false rather than the default, so "1" or "yes" read as false.
        return value.toString().equalsIgnoreCase("true");
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        Object value = getConfigurationMap().get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.toString());
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = getConfigurationMap().get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Parsing the text form means a stored Double 3.0 becomes "3.0", which
            // Integer.parseInt rejects, so the default is returned; the same happens for numbers
            // beyond the int range.
            return Integer.parseInt(value.toString());
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object value = getConfigurationMap().get(key);
        // Any non-null value is turned into text, so a stored Integer 5 comes back as "5".
        return (value != null) ? String.valueOf(value) : defaultValue;
    }

    @Override
    public String toString() {
        return getConfigurationMap().toString();
    }
}
