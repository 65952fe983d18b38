// Stand-in for MSAL: receives the outcome of an interactive token request.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
