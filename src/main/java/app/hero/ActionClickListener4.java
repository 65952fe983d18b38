/*
 * When clicked, this listener starts a site search through the application if the fragment has a
 * host activity. The search reports to a ListDialogCallback that carries the refresh flag, the
 * fragment and that activity. The fragment's progress indicator is shown first only when the data
 * store holds no sites yet.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

/**
 * A listener that shows progress when no sites are cached yet and then fetches the sites
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final RegistrationFormFragment fragment;
    public final WhiteLabelApplication application;
    public final boolean forceRefresh;

    public ActionClickListener4(RegistrationFormFragment fragment, WhiteLabelApplication application, boolean forceRefresh) {
        this.fragment = fragment;
        this.application = application;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void onClick(View v) {
        WhiteLabelMainActivity activity = (WhiteLabelMainActivity) fragment.hostActivity;

        // If the fragment has no host activity, the click is ignored: no progress is shown and no
        // search starts.
        if (activity != null) {
            if (application.dataStore.getSites().isEmpty()) {
                fragment.showProgress();
            }

            application.searchSites(new ListDialogCallback(forceRefresh, fragment, application, activity));
        }
    }
}
