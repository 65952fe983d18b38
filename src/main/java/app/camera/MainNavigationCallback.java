/*
 * Opens the store listing for the stored activity when its action fires; the mode 0 case and every
 * other mode call the same MainNavigator.openStoreListing, so the mode value does not change the
 * outcome.
 */
package app.camera;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2;

public final class MainNavigationCallback implements ActionCallback2 {

    public final int mode;
    public final MainNavigator owner;
    public final WhiteLabelMainActivity activity;

    public MainNavigationCallback(MainNavigator navigationController,
                                  WhiteLabelMainActivity activity, int mode) {
        this.mode = mode;
        owner = navigationController;
        this.activity = activity;
    }

    @Override
    public void onAction() {
        switch (mode) {
            case 0:
                MainNavigator.openStoreListing(activity);
                break;

            default:
                MainNavigator.openStoreListing(activity);
                break;
        }
    }
}
