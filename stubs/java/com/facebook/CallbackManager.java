// Stand-in for the Facebook login SDK (the build does not take the served package): only the members
// the app calls. No Facebook service is reached; a sign-in attempt ends in onError.
package com.facebook;

import android.content.Intent;


/** Routes activity results of a login to the callbacks registered with it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates callback managers. */
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No login activity is ever started, so no result belongs to this manager.
                    return false;
                }
            };
        }
    }
}
