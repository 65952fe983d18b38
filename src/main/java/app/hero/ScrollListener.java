package app.hero;

import timber.log.Timber;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;

// Shared scroll listener; the mode selects how the target reacts to a scroll (only mode 0, the
// reward list, is built).
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final Object target;
    public final int mode;

    public ScrollListener(final Object target, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        switch (this.mode) {
            case 0: {
                final BaseFragment fragment = (RewardListFragment) this.target;
                try {
                    final int top;
                    // With no children the list counts as at the top (top = 0).
                    if (recyclerView.getChildCount() == 0) {
                        top = 0;
                    }
                    else {
                        top = recyclerView.getChildAt(0).getTop();
                    }
                    Timber.i("Setting onSwipeRefreshEnabled to:%s", new Object[]{top >= 0});
                    // Only a WalletListFragment target has its pull-to-refresh enabled (at the
                    // list's top) or disabled; other targets just log.
                    if (fragment instanceof WalletListFragment) {
                        DisplayUtils.runOnMainThread(new SwipeEnableTask(fragment, top >= 0));
                    }
                }
                catch (IllegalStateException ex) {
                    Timber.e(ex, "Illegal state caught when handling onScrolled", new Object[0]);
                }
                return;
            }
            default:
                return;
        }
    }
}
