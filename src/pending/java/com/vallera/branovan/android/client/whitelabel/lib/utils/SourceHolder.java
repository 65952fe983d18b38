/*
 * Keeps the single value given to the constructor in a final field.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public final class SourceHolder {
    public final B7.h_2 source;

    public SourceHolder(B7.h_2 task) {
        this.source = task;
    }
}
