package app.actions;

import androidx.fragment.app.C_2;
import androidx.fragment.app.b0_2;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import logging.Log2;

/**
 * Runs on every back stack change. It re-syncs the toolbar first and then the fragment that is now
 * showing.
 */
public final class BackStackListener implements b0_2 {
    public final WhiteLabelMainActivity activity;

    public BackStackListener(final WhiteLabelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        Log2.logger.log("Onback stack changed!", new Object[0]);
        // Sync the fragment we have just backed to
        final var host = this.activity;
        host.syncToolbar();
        int count = host.fragmentManager.E();
        Log2.logger.log("Backstack entry count: %s", count);
        // With entries, only the top one (index count - 1) is synced. With none, every root
        // fragment that passes isRelevant is synced.
        if (count > 0) {
            final var entry = host.fragmentManager.D(count - 1);
            Log2.logger.log("Back stack entry item to onResume(): %s", entry.i);
            C_2 fragment = host.fragmentManager.B(entry.i);
            if (fragment != null) AppUtils.syncFragment(host, host.fragmentManager, fragment);
        } else {
            // Search here from the root for active item in the root
            final var iterator = host.getSupportFragmentManager().c.f().iterator();
            // The outer loop runs once; the break ends it after the iterator is exhausted.
            while (true) {
                while (iterator.hasNext()) {
                    final var next = (C_2)iterator.next();
                    if (AppUtils.isRelevant(next)) {
                        AppUtils.syncFragment(host, host.fragmentManager, next);
                    }
                }
                break;
            }
        }
    }
}
