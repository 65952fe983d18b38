/*
 * Runnable that drives a fragment's pull-to-refresh layout: action 0 starts the spinner and any
 * other action stops it, and the fragment's ready flag follows the spinner.
 */
package app.hero;

import timber.log.Timber;

public final class SwipeRefreshTask implements Runnable {
    public final BaseFragment fragment;
    public final int action;

    public SwipeRefreshTask(final BaseFragment fragment, final int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default:
                // Stopping also disables the layout and clears ready; with no layout, ready is
                // left as it was.
                if (this.fragment.swipeRefresh != null) {
                    this.fragment.swipeRefresh.setRefreshing(false);
                    Timber.i("Swipe refresh layout refreshing is FALSE", new Object[0]);
                    this.fragment.swipeRefresh.setEnabled(false);
                    this.fragment.ready = false;
                    break;
                }
                break;
            case 0:
                if (this.fragment.swipeRefresh != null) {
                    // A disabled layout is enabled again before refreshing starts, which undoes
                    // the stop branch.
                    if (!this.fragment.swipeRefresh.isEnabled()) {
                        this.fragment.swipeRefresh.setEnabled(true);
                    }
                    this.fragment.swipeRefresh.setRefreshing(true);
                    this.fragment.ready = true;
                    Timber.i("Swipe refresh layout refreshing is TRUE", new Object[0]);
                    break;
                }
                break;
        }
    }
}
