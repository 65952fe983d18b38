/*
 * Keeps the main activity in step with its fragments whenever the back stack changes. With entries
 * present, the fragment tagged with the top entry's name is synced. With an empty stack, each
 * fragment of the support manager that passes the relevance check is synced instead, so several
 * may be synced in one call.
 */
package app.actions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import logging.Log2;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final WhiteLabelMainActivity activity;

    public BackStackListener(final WhiteLabelMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        Log2.logger.debug("Onback stack changed!", new Object[0]);
        // Sync the fragment we have just backed to
        final var host = this.activity;
        host.logBackStack();
        int count = host.fragmentManager.getBackStackEntryCount();
        Log2.logger.debug("Backstack entry count: %s", count);
        if (count > 0) {
            // The top entry is the last index: with 3 entries, entry 2 is read.
            final var entry = host.fragmentManager.getBackStackEntryAt(count - 1);
            Log2.logger.debug("Back stack entry item to onResume(): %s", entry.getName());
            // This lookup works only where entries were added under the same name as the
            // fragment's tag; with no match it yields null and nothing is synced.
            Fragment fragment = host.fragmentManager.findFragmentByTag(entry.getName());
            if (fragment != null) AppUtils.syncFragment(host, host.fragmentManager, fragment);
        } else {
            // Search here from the root for active item in the root
            final var iterator = host.getSupportFragmentManager().getFragments().iterator();
            // The outer loop runs once: the inner loop visits every fragment, then break leaves.
            while (true) {
                while (iterator.hasNext()) {
                    final var next = (Fragment)iterator.next();
                    if (AppUtils.isRelevant(next)) {
                        AppUtils.syncFragment(host, host.fragmentManager, next);
                    }
                }
                break;
            }
        }
    }
}
