package app.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Lookups on the main activity's navigation state.
 */
public final class NavigationUtils {

    /**
     * The container that MainNavigator.switchFragment adds overlay (not pushed) screens to.
     */
    public static final int OVERLAY_CONTAINER_ID = 2131361875;

    private NavigationUtils() {
    }

    /**
     * The screen shown as an overlay on top of the current one, or null when there is none or no
     * activity.
     */
    public static Fragment getTopOverlay(final FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        return activity.getSupportFragmentManager().findFragmentById(OVERLAY_CONTAINER_ID);
    }
}
