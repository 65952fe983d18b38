/*
 * Runnable that applies a page change to the main activity: mode 0 adds a beacon notification page
 * and any other mode removes it.
 */
package app.actions;

import beacon.BeaconNotificationFactory;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

public final class ActivityTask implements Runnable {
    public final int mode;

    public final WhiteLabelMainActivity activity;
    public final BeaconNotificationFactory page;

    public ActivityTask(final WhiteLabelMainActivity activity, final BeaconNotificationFactory page, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        final var page = this.page;
        final var activity = this.activity;
        switch (mode) {
            case 0:
                // A page that is already loaded is not opened again, but the application is told
                // of the addition either way.
                if (!page.isLoaded) {
                    activity.openPage(page);
                }
                activity.application.onPageAdded(page);
                break;
            default:
                // Every mode but 0 ends here.
                activity.removePage(page);
        }
    }
}
