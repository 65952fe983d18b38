/*
 * Reports a consumer verification outcome together with the ConsumerVerification.Type involved.
 */
package com.vallera.branovan.android.sdk.message;

import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public class VerifyConsumerMessage extends BaseMessage {
    private Type mType;
    private ConsumerVerification.Type verificationType;

    /**
     * Delegates with ConsumerVerification.Type.UNKNOWN, so the verification type is null only if
     * null is passed to the two-argument form.
     */
    public VerifyConsumerMessage(final Type type) {
        this(type, ConsumerVerification.Type.UNKNOWN);
    }

    public Type getType() {
        return mType;
    }

    public ConsumerVerification.Type getVerificationType() {
        return verificationType;
    }

    public VerifyConsumerMessage(final Type type, final ConsumerVerification.Type verificationType) {
        this.mType = type;
        this.verificationType = verificationType;
    }

    public enum Type {

        /**
         * Successful status.
         */
        SUCCESS,

        /**
         * Failed status.
         */
        FAILED;

    }
}
