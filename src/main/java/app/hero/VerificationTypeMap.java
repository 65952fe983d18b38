/*
 * Static lookup from a ConsumerVerification.Type ordinal to a small case number: EMAIL gives 1,
 * PHONE_NUMBER gives 2, and every other type keeps 0.
 */
package app.hero;

import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public abstract class VerificationTypeMap {

    public static final int[] $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type = new int[ConsumerVerification.Type.values().length];

    static {
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.EMAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallera$branovan$android$sdk$model$ConsumerVerification$Type[ConsumerVerification.Type.PHONE_NUMBER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
