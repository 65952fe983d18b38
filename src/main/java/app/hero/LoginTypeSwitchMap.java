/*
 * Maps each LoginConsumerMessage.Type constant's ordinal to a fixed case number from 1 to 6, so a
 * switch can branch on plain ints. The array is sized from values() when the class initializes.
 * Any constant not listed keeps 0. Each store sits in its own NoSuchFieldError guard, so a Type
 * enum missing one of these constants at run time leaves that slot unset and does not break class
 * initialization.
 */
package app.hero;

import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;

public abstract class LoginTypeSwitchMap {
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$LoginConsumerMessage$Type;

    static {
        final int[] types = new int[LoginConsumerMessage.Type.values().length];
        $SwitchMap$com$vallera$branovan$android$sdk$message$LoginConsumerMessage$Type = types;
        try {
            types[LoginConsumerMessage.Type.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            types[LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            types[LoginConsumerMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            types[LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            types[LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            types[LoginConsumerMessage.Type.FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
