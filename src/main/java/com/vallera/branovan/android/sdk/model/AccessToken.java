/*
 * Builds and reads the details of an access token used for sign-in. A Builder fills one
 * AccessTokenResource through chained setters, and build hands that resource back. AccessToken
 * declares the matching getters. Each setter forwards its value straight to the resource and
 * returns the same Builder, so calls can be chained in any order.
 */
package com.vallera.branovan.android.sdk.model;

import com.vallera.branovan.android.lib.resource.core.AccessTokenResource;

public abstract class AccessToken {
    /**
     * build returns the builder's single resource instance rather than a new object, so setters
     * called after build still change the object already returned. Use a fresh Builder for each
     * token.
     */
    public static class Builder {
        /**
         * Created together with the builder, and protected so that subclasses of Builder can reach
         * it directly.
         */
        protected AccessTokenResource accessTokenResource = new AccessTokenResource();

        public AccessTokenResource build() {
            return accessTokenResource;
        }

        public Builder setAccessToken(String str) {
            this.accessTokenResource.setAccessToken(str);
            return this;
        }

        public Builder setAuthorizationCode(String str) {
            this.accessTokenResource.setAuthorizationCode(str);
            return this;
        }

        public Builder setCodeVerifier(String str) {
            this.accessTokenResource.setCodeVerifier(str);
            return this;
        }

        public Builder setFirstName(String str) {
            this.accessTokenResource.setFirstName(str);
            return this;
        }

        public Builder setLastName(String str) {
            this.accessTokenResource.setLastName(str);
            return this;
        }

        public Builder setNonce(String str) {
            this.accessTokenResource.setNonce(str);
            return this;
        }

        public Builder setRedirectUri(String str) {
            this.accessTokenResource.setRedirectUri(str);
            return this;
        }

        public Builder setType(AccessTokenType accessTokenType) {
            this.accessTokenResource.setType(accessTokenType);
            return this;
        }
    }

    public abstract String getAccessToken();

    public abstract String getAuthorizationCode();

    public abstract String getCodeVerifier();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getNonce();

    public abstract String getRedirectUri();

    public abstract AccessTokenType getType();
}
