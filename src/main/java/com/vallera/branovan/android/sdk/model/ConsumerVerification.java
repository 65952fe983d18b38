package com.vallera.branovan.android.sdk.model;

/**
 * A verification request: send a code to an e-mail address or phone number, or complete a
 * verification with the received token. Values that do not apply to the type are null.
 */
public final class ConsumerVerification {
    public enum Type {
        EMAIL,
        PHONE_NUMBER,
        COMPLETE,
        UNKNOWN
    }

    private final Type type;
    private final String email;
    private final String phoneNumber;
    private final String countryCode;
    private final String token;

    private ConsumerVerification(Type type, String email, String phoneNumber, String countryCode, String token) {
        this.type = type;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.token = token;
    }

    public static ConsumerVerification usingEmail(String email) {
        return new ConsumerVerification(Type.EMAIL, email, null, null, null);
    }

    public static ConsumerVerification usingPhoneNumber(String phoneNumber, String countryCode) {
        return new ConsumerVerification(Type.PHONE_NUMBER, null, phoneNumber, countryCode, null);
    }

    public static ConsumerVerification complete(String token) {
        return new ConsumerVerification(Type.COMPLETE, null, null, null, token);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }
}
