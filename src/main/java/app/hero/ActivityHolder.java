package app.hero;

import callback.OptInCallback;

/**
 * Opt-in callback bound to a fragment
 */

public final class ActivityHolder implements OptInCallback {
    /**
     * Fragment this opt-in callback is bound to; set once in the constructor.
     */
    public final BaseFragment activity;

    public ActivityHolder(BaseFragment accountDetailsActivity) {
        activity = accountDetailsActivity;
    }

}
