/*
 * Maps the ordinals of ConsumerVerification.Type and ConsumerPasswordReset.Type to small fixed
 * case numbers, so switch statements elsewhere branch on an int that holds steady even if an
 * enum's constant order changes. Numbers start at 1, and any ordinal that is never assigned keeps
 * the array default 0, which matches no case.
 */
package consumer;

import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public abstract class EnumSwitchMap {
    /**
     * Sized by values().length, so every constant has a slot. For example, PHONE_NUMBER's slot
     * holds 2 whatever its ordinal is.
     */
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type = new int[ConsumerVerification.Type.values().length];
    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerPasswordReset$Type;

    static {
        // NoSuchFieldError is swallowed, so a constant missing at run time leaves its slot at 0
        // instead of failing class initialisation.
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.EMAIL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.PHONE_NUMBER.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerPasswordReset$Type = new int[ConsumerPasswordReset.Type.values().length];
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerPasswordReset$Type[ConsumerPasswordReset.Type.RESET.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerPasswordReset$Type[ConsumerPasswordReset.Type.COMPLETE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
