// Stand-in for the Facebook login SDK (the build does not take the served package): only the members
// the app calls. No Facebook service is reached; a sign-in attempt ends in onError.
package com.facebook;

/** Told how a login ended. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
