package com.vallera.branovan.android.sdk.model;

/**
 * Providers a token can come from, set on the builder through setType.
 */
public enum AccessTokenType {
    FACEBOOK,
    GOOGLE,
    GOOGLEID,
    AZURE,
    APPLE,
    OAUTH
}
