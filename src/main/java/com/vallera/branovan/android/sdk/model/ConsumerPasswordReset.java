package com.vallera.branovan.android.sdk.model;

/**
 * A password reset order: RESET asks the server to send a reset link to the user; COMPLETE sets
 * the new password with the token that link carried.
 */
public final class ConsumerPasswordReset {
    public enum Type {
        RESET,
        COMPLETE
    }

    private final Type type;
    private final String username;
    private final String password;
    private final String token;

    private ConsumerPasswordReset(final Type type, final String username, final String password, final String token) {
        this.type = type;
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public static ConsumerPasswordReset reset(final String username) {
        return new ConsumerPasswordReset(Type.RESET, username, null, null);
    }

    public static ConsumerPasswordReset complete(final String username, final String password, final String token) {
        return new ConsumerPasswordReset(Type.COMPLETE, username, password, token);
    }

    public Type getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
