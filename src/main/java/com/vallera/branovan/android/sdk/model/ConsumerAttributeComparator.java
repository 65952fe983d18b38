package com.vallera.branovan.android.sdk.model;

/**
 * Compares the values of consumer attributes for Consumer.hasSameContent. For the keys it can
 * compare, its answer replaces the built-in rules.
 */
public interface ConsumerAttributeComparator {
    boolean canCompare(String key);

    boolean isSame(String key, String localValue, String testValue);
}
