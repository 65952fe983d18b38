package app.backstack;

import androidx.fragment.app.FragmentActivity;

/**
 * Back stack queries on a host activity.
 */
public final class BackStackUtils {

    private BackStackUtils() {
    }

    /**
     * Whether the activity has a screen on its back stack to go back to. A missing activity has
     * none.
     */
    public static boolean canGoBack(final FragmentActivity activity) {
        return activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0;
    }
}
