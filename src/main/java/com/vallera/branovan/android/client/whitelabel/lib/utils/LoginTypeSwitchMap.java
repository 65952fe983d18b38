/*
 * Maps each LoginConsumerMessage.Type constant, by ordinal, to a fixed case number from 1 to 6
 * that switch statements can use.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;

public abstract class LoginTypeSwitchMap {
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$LoginConsumerMessage$Type;

    static {
        // Sized from values() at runtime so every ordinal is a valid index; any constant not
        // assigned below keeps 0.
        int[] iArr = new int[LoginConsumerMessage.Type.values().length];
        try {
            // Each assignment has its own try, so a constant missing at runtime throws
            // NoSuchFieldError that is caught, and only its slot stays 0. For example, SUCCESS
            // gets 1 and FAILED gets 6.
            iArr[LoginConsumerMessage.Type.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoginConsumerMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LoginConsumerMessage.Type.FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$vallera$branovan$android$sdk$message$LoginConsumerMessage$Type = iArr;
    }
}
