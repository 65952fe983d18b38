package com.vallera.branovan.android.sdk.model;

/**
 * Kind of reward event, read from JSON and bundles by constant name. No code names a constant, so
 * none is defined: RewardEventTypeDeserializer and RewardEventBundle turn every name into null.
 */
public enum RewardEventType {
}
