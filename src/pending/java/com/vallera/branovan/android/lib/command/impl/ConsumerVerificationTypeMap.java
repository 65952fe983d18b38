/*
 * Holds static lookup tables that turn enum ordinals into small case numbers, filled once when the
 * class is loaded. Each slot not set keeps 0.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.sdk.model.ConsumerVerification;

import enums.IntEnums;

public abstract class ConsumerVerificationTypeMap {

    /**
     * One slot per ConsumerVerification.Type ordinal: EMAIL maps to 1 and PHONE_NUMBER to 2.
     */
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type =
        new int[ConsumerVerification.Type.values().length];

    // switch map over the ordinals of a three-valued int enum
    public static final int[] unboxedTypeMap;

    static {
        try { $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.EMAIL.ordinal()] = 1; }
        catch (NoSuchFieldError ex) {}
        try { $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.PHONE_NUMBER.ordinal()] = 2; }
        catch (NoSuchFieldError ex) {}

        // Sized from IntEnums.values(3); index 1 maps to 1 and index 0 maps to 2.
        unboxedTypeMap = new int[IntEnums.values(3).length];
        try { unboxedTypeMap[1] = 1; }
        catch (NoSuchFieldError ex) {}
        try { unboxedTypeMap[0] = 2; }
        catch (NoSuchFieldError ex) {}
    }
}
