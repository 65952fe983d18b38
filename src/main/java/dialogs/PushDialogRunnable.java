package dialogs;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import push.PushHolder;

/**
 * Runs on the main activity's UI thread; the mode picks the job.
 * 1: hands a push (or beacon) to the main activity's deep link forwarder, which opens its screen
 *    or, for an expanded holder, shows the push message dialog first.
 */
public final class PushDialogRunnable implements Runnable {
    public final WhiteLabelMainActivity activity;
    public final PushHolder holder;
    public final int mode;

    public PushDialogRunnable(WhiteLabelMainActivity activity, PushHolder holder, int mode) {
        this.activity = activity;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1:
                activity.deepLinkHandler.forwardRequest(holder);
                return;
            default:
                throw new IllegalStateException("No job for mode " + mode);
        }
    }
}
