/*
 * Runnable that sets whether the fragment's pull-to-refresh layout is enabled, and does nothing
 * when the fragment has no such layout.
 */
package app.hero;

public final class SwipeEnableTask implements Runnable {
    public final BaseFragment fragment;
    public final boolean shouldEnable;

    public SwipeEnableTask(final BaseFragment fragment, final boolean shouldEnable) {
        this.fragment = fragment;
        this.shouldEnable = shouldEnable;
    }

    @Override
    public final void run() {
        if (this.fragment.swipeRefresh != null) {
            this.fragment.swipeRefresh.setEnabled(this.shouldEnable);
        }
    }
}
