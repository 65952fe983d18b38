package com.vallera.branovan.android.sdk.message;

/**
 * Result of logoutConsumer; only its Type tells success from failure.
 */
public class LogoutConsumerMessage
        extends BaseMessage {

    private final Type type;

    /**
     * Constructor.
     *
     * @param type Type.
     */
    public LogoutConsumerMessage(final Type type) {
        super();
        this.type = type;
    }

    /**
     * Method getter.
     *
     * @return type Type.
     */
    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Class.toString prints "class " and the full name, e.g. "class ...LogoutConsumerMessage
        // type: SUCCESS".
        return LogoutConsumerMessage.class
                + " type: " + type;
    }

    /**
     * Logout consumer message type enum.
     */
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
