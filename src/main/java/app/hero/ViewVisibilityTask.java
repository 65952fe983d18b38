/*
 * Runnable that changes one progress view of a BaseFragment, chosen by action. Action 0 hides the
 * spinner, 1 hides the loading animation view, 2 shows it, 3 shows the spinner, and 4 or any other
 * value stops swipe refresh.
 */
package app.hero;

import android.view.View;

import logging.Log2;

/**
 * Runnable that shows or hides the fragment's progress views
 */

public final class ViewVisibilityTask implements Runnable {
    public final BaseFragment activity;
    public final int action;

    public ViewVisibilityTask(BaseFragment baseFragment, int action) {
        this.action = action;
        //action selects which view change to perform
        activity = baseFragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                final View progressView = activity.spinner;
                if(progressView != null) progressView.setVisibility(View.GONE);
                break;
            case 1:
                final View loadingView = activity.loadingGif;
                if(loadingView != null) loadingView.setVisibility(View.GONE);
                break;
            case 2:
                // Unlike the other cases, loadingGif is not null-checked here, so action 2 needs
                // that view to exist.
                activity.loadingGif.setVisibility(View.VISIBLE);
                break;
            case 3:
                final View spinnerView = activity.spinner;
                if(spinnerView != null) spinnerView.setVisibility(View.VISIBLE);
                break;
            case 4:
            default:
                BaseFragment fragment = activity;
                //Stop swipe refresh
                if (fragment.swipeRefresh != null)
                {
                    fragment.swipeRefresh.setRefreshing(false);
                    Log2.logger.info("stopSwipeRefreshing() Swipe refresh layout refreshing is FALSE");
                    // ready is cleared only when a swipe layout exists; with none, the flag keeps
                    // its value.
                    fragment.ready = false;
                }
                break;
        }
    }
}
