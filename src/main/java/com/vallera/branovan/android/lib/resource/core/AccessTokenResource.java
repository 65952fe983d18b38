/*
 * Carries a third-party sign-in token and its extras (authorization code, code verifier, redirect
 * URI, nonce, device) as a JSON-mapped subclass of AccessToken. Jackson reads and writes it
 * through the getters and setters. firstName and lastName are kept out of the top-level JSON; for
 * APPLE tokens they are sent nested inside a consumer object that getConsumer rebuilds on each
 * read. The copy constructor turns any AccessToken into this form so it can be serialized.
 */
package com.vallera.branovan.android.lib.resource.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import com.vallera.branovan.android.sdk.model.AccessToken;
import com.vallera.branovan.android.sdk.model.AccessTokenType;

/**
 * Implementation of the AccessToken model
 *
 */
public class AccessTokenResource extends AccessToken {
    /**
     * Name holder, filled from firstName and lastName for APPLE tokens.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AppleUserName consumer;

    /**
     * Type of third party access token.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AccessTokenType type;

    /**
     * The actual token issued by third party
     */
    private String accessToken;

    /**
     * Ignored by Jackson as a whole property, so the name never appears at the top level of the
     * JSON; lastName below works the same way, and getConsumer shows how both are sent.
     */
    @JsonIgnore
    private String firstName;

    @JsonIgnore
    private String lastName;

    private String authorizationCode;

    private String codeVerifier;

    private String redirectUri;

    private DeviceResource device;

    private String nonce;

    /**
     * Leaves every field null; Jackson needs this constructor to create an instance before calling
     * the setters.
     */
    public AccessTokenResource() {
        ;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public String getCodeVerifier() {
        return codeVerifier;
    }

    public AppleUserName getConsumer() {
        // Only APPLE tokens get a name holder. Each call builds a fresh AppleUserName from the
        // current names, turns null into an empty string and stores the result in consumer before
        // returning it. For example, firstName "first" with lastName null gives consumer
        // {firstName "first", lastName ""}. For any other type the field is returned as it stands,
        // and its NON_NULL rule leaves a null value out of the JSON.
        if (this.getType() == AccessTokenType.APPLE) {
            AppleUserName ret = new AppleUserName();
            ret.setFirstName(this.firstName != null ? firstName : "");
            ret.setLastName(this.lastName != null ? lastName : "");
            consumer = ret;
        }
        return consumer;
    }

    public DeviceResource getDevice() {
        return device;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getNonce() {
        return nonce;
    }

    @Override
    public String getRedirectUri() {
        return redirectUri;
    }

    @Override
    public AccessTokenType getType() {
        return type;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setDevice(DeviceResource device) {
        this.device = device;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setType(AccessTokenType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists the type, the token and both names; the authorization code, code verifier,
        // redirect URI, nonce and device are not included.
        return "[AccessToken type:" + type + ", accessToken:" + accessToken + ", firstName: " + firstName + ", lastName: " + lastName + "]";
    }

    /**
     * Copies each value AccessToken exposes. device is set to null, and consumer is not copied but
     * is rebuilt from the names by getConsumer. A null token throws NullPointerException on the
     * first getter call.
     */
    public AccessTokenResource(AccessToken token) {
        this.type = token.getType();
        this.accessToken = token.getAccessToken();
        this.firstName = token.getFirstName();
        this.lastName = token.getLastName();
        this.device = null;
        this.authorizationCode = token.getAuthorizationCode();
        this.codeVerifier = token.getCodeVerifier();
        this.redirectUri = token.getRedirectUri();
        this.nonce = token.getNonce();
    }

    /**
     * Plain holder for the two name parts that getConsumer fills; it does no null handling of its
     * own.
     */
    public static class AppleUserName {
        private String firstName;
        private String lastName;

        public String getFirstName() {
            return this.firstName;
        }

        public String getLastName() {
            return this.lastName;
        }

        public void setFirstName(String val) {
            this.firstName = val;
        }

        public void setLastName(String val) {
            this.lastName = val;
        }
    }
}
