package overlay;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.hero.PanelFragment;
import app.hero.WelcomeOverlayFragment;

/**
 * Finds the overlay screen shown over the activity's content: the sliding panel or the welcome
 * overlay, which the navigator adds over the current screen instead of pushing them.
 */
public final class OverlayLocator {
    private OverlayLocator() {
    }

    /** The overlay fragment that is added, or null when none is (or without an activity). */
    public static Fragment find(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && (fragment instanceof PanelFragment || fragment instanceof WelcomeOverlayFragment)) {
                return fragment;
            }
        }
        return null;
    }
}
