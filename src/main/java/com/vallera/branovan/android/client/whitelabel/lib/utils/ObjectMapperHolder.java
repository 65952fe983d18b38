/*
 * Holds one Jackson ObjectMapper that is built once in a static initializer and shared by all
 * callers; the class is abstract and exposes only this static field.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ObjectMapperHolder {
    /**
     * Shared mapper using ISO-8601 UTC dates that ignores unknown properties.
     */
    public static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        // The pattern has no milliseconds, and 'Z' is matched as literal text, so the zone comes
        // from the UTC setting below rather than from the string.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // Setting UTC for both reading and writing lets a parsed value serialize back to the same
        // text.
        mapper.setConfig(mapper.getDeserializationConfig().with(timeZone));
        mapper.setConfig(mapper.getSerializationConfig().with(timeZone));
        // The Kotlin module lets Jackson construct Kotlin classes, such as data classes filled
        // through constructor parameters.
        mapper.registerModule(new KotlinModule.Builder().build());
        // Clear FAIL_ON_UNKNOWN_PROPERTIES from the deserialization features
        final DeserializationConfig config = mapper.getDeserializationConfig();
        // The config is read again after the earlier setConfig calls. Jackson configs are
        // immutable, so starting from an older copy would drop the UTC zone.
        mapper.setConfig(config.without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES));
    }
}
