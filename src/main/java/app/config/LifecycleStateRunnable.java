/*
 * Moves the application's lifecycle registry to STARTED or RESUMED when run, choosing by the mode
 * fixed at construction.
 */
package app.config;

import androidx.lifecycle.Lifecycle;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;

public final class LifecycleStateRunnable implements Runnable {
    public final int mode;
    public final WhiteLabelApplication app;

    public LifecycleStateRunnable(WhiteLabelApplication application, int mode) {
        this.mode = mode;
        this.app = application;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        // Only mode 0 gives STARTED; every other value, negatives included, gives RESUMED.
        switch(this.mode) {
            case 0: {
                this.app.getLifecycleRegistry().setCurrentState(Lifecycle.State.STARTED);
                return;
            }
            default: {
                this.app.getLifecycleRegistry().setCurrentState(Lifecycle.State.RESUMED);
                return;
            }
        }
    }
}
