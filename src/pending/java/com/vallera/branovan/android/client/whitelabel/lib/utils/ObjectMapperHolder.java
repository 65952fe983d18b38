package com.vallera.branovan.android.client.whitelabel.lib.utils;

import j$.util.DesugarTimeZone;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ObjectMapperHolder {
    /**
     * Shared mapper using ISO-8601 UTC dates that ignores unknown properties.
     */
    public static final J4.w_2 mapper;

    static {
        mapper = new J4.w_2();
        mapper.p(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        // Both configs get UTC so the pattern's literal 'Z' matches the zone actually used for
        // formatting and parsing.
        final TimeZone timeZone = DesugarTimeZone.getTimeZone("UTC");
        mapper.r = (J4.e_2) mapper.r.o(timeZone);
        mapper.n = (J4.D_2) mapper.n.o(timeZone);
        mapper.o(android.support.v4.media.session.a_2.q());
        // Clear FAIL_ON_UNKNOWN_PROPERTIES from the deserialization features
        final J4.e_2 config = mapper.r;
        // Masks out the feature's bit; the config is rebuilt only when that bit was set, otherwise
        // the existing instance is kept.
        final int features = ~J4.g_2.FAIL_ON_UNKNOWN_PROPERTIES.e & config.B;
        mapper.r = features != config.B ? new J4.e_2(config, config.d, features) : config;
    }
}
