// Stand-in for the Facebook login SDK (the build does not take the served package): only the members
// the app calls. No Facebook service is reached; a sign-in attempt ends in onError.
package com.facebook;

/** The access token a Facebook login gives the app. */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
