package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.hero.BaseFragment;

/**
 * Callback shared by several owners; the mode picks the role.
 * 5: pull-to-refresh listener of a BaseFragment: runs the fragment's refresh hook.
 * 6: results listener of the site map's search panel: shows the found sites on the map.
 * 8: the navigator's "sign in first" error dialogs: proceeding opens the account (sign-in) screen.
 */
public final class DismissCallback implements SwipeRefreshLayout.OnRefreshListener,
        com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback {
    public final Object owner;
    public final int mode;

    public DismissCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * Mode 6: the search panel found these sites (or shows the cached ones).
     */
    public void setItems(java.util.List items) {
        if (mode == 6) {
            ((app.hero.SiteMapFragment) owner).showSites(items);
        }
    }

    /**
     * Mode 8: the dialog's action, also taken at once when a screen reader skips the dialog.
     */
    public void proceed() {
        if (mode == 8) {
            ((app.camera.MainNavigator) owner).showAccountScreen();
        }
    }

    @Override
    public void onAction() {
        proceed();
    }

    @Override
    public void onRefresh() {
        switch (mode) {
            case 5:
                // The refresh hook of each screen; the base one just ends the refresh animation.
                ((BaseFragment) owner).clearRefreshing();
                break;
            default:
                break;
        }
    }
}
