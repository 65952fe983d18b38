package com.vallera.branovan.android.lib.resource.fortifi;

/**
 * Kind of loyalty event sent to the server.
 */
public enum LoyaltyEventType {
    REWARD
}
