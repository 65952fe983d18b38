package com.vallera.branovan.android.sdk.model;

/**
 * Kind of reward tier. Bundled by constant name.
 */
public enum RewardTierType {
    REPEAT
}
