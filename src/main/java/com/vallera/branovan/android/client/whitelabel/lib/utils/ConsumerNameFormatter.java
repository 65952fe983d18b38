package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.model.Consumer;

import kotlin.text.StringsKt;

public abstract class ConsumerNameFormatter {
    public static final String formatFullName(Consumer consumer) {
        // A null consumer gives null rather than an empty name.
        if (consumer == null) {
            return null;
        }
        String lastName = consumer.getLastName();
        // When lastName is null or blank, only the first name is returned, and
        // that may itself be null.
        return (lastName == null || StringsKt.isBlank(lastName)) ? consumer.getFirstName() : consumer.getFirstName() + " " + consumer.getLastName();
    }
}
