// Stand-in for the Facebook login SDK (the build does not take the served package): only the members
// the app calls. No Facebook service is reached; a sign-in attempt ends in onError.
package com.facebook;

/** A failed login. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
