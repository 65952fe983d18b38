/*
 * Runnable that acts on a detail fragment when it runs: action 0 resets the hosting main
 * activity's state, and any other action scrolls the fragment's container back to its origin.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

public final class ActivityScrollTask implements Runnable {
    public final BaseDetailFragment fragment;
    public final int action;

    public ActivityScrollTask(final BaseDetailFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default:
                this.fragment.container.scrollTo(0, 0);
                break;
            case 0:
                // The host activity must be a WhiteLabelMainActivity or this cast throws.
                AppUtils.resetActivityState((WhiteLabelMainActivity) this.fragment.hostActivity);
                break;
        }
    }
}
