/*
 * Lookup tables from the ordinals of logout and registration result types to case numbers, filled
 * once when the class loads. Logout maps SUCCESS to 1 and FAILED to 2. Registration maps only its
 * three listed failure types to 1, 2 and 3, so SUCCESS and any other registration type read 0.
 */
package app.hero;

import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;

public abstract class LogoutRegisterSwitchMap {
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$LogoutConsumerMessage$Type = new int[LogoutConsumerMessage.Type.values().length];
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$message$RegisterConsumerMessage$Type;

    static {
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$LogoutConsumerMessage$Type[LogoutConsumerMessage.Type.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$LogoutConsumerMessage$Type[LogoutConsumerMessage.Type.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$vallera$branovan$android$sdk$message$RegisterConsumerMessage$Type = new int[RegisterConsumerMessage.Type.values().length];
        // Each entry sits in its own try block. A constant missing from the enum at run time
        // leaves just its slot at 0 instead of stopping class initialization.
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$RegisterConsumerMessage$Type[RegisterConsumerMessage.Type.FAILED_NO_CONNECTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$RegisterConsumerMessage$Type[RegisterConsumerMessage.Type.FAILED_USER_EXISTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$message$RegisterConsumerMessage$Type[RegisterConsumerMessage.Type.FAILED_INVALID_PROMOTION_CODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
