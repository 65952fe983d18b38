package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.model.Consumer;

public abstract class ConsumerNameFormatter {
    public static final String formatFullName(Consumer consumer) {
        // A null consumer gives null rather than an empty name.
        if (consumer == null) {
            return null;
        }
        String lastName = consumer.getLastName();
        // When lastName is null or the check on it holds, only the first name is returned, and
        // that may itself be null.
        return (lastName == null || wc.i_2.L(lastName)) ? consumer.getFirstName() : K.i_2.r(consumer.getFirstName(), " ", consumer.getLastName());
    }
}
