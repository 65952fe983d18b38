// Stand-in for the Facebook login SDK (the build does not take the served package): only the members
// the app calls. No Facebook service is reached; a sign-in attempt ends in onError.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

/** The outcome of a successful login: the access token and the permissions granted. */
public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;
    private final AccessToken accessToken;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        this(null, recentlyGrantedPermissions);
    }

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    /** The token of the login; null for a result made without one. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return Collections.unmodifiableSet(recentlyGrantedPermissions);
    }
}
