/*
 * Applies the site chosen in a picker to a registration form fragment, and re-checks the form to
 * set its submit button's enabled state. When the fragment's UI config asks for full screen, a
 * result first restores full-window mode on the host. The selected key is matched against the
 * sites cached in the application's data store.
 */
package app.hero;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import picker.SelectionItem;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.model.Site;

import java.util.List;

/**
 * Listens for sites to be selected
 */
public final class SiteSelectListener implements FragmentResultListener, ChangeListener {
    public final RegistrationFormFragment fragment;

    public SiteSelectListener(RegistrationFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(final String resultKey, Bundle result) {
        if (fragment.uiConfig != null && fragment.uiConfig.isFullScreen) {
            DisplayUtils.enableFullWindow((WhiteLabelMainActivity) fragment.hostActivity);
        }

        SelectionItem selectedItem = (SelectionItem) AppUtils.getParcelableCompat(result, RegistrationFormFragment.KEY_SITE_RESULT);

        // A result with no selection item changes nothing. A selection whose key is null clears
        // the fragment's site.
        if (selectedItem != null) {
            String siteKey = selectedItem.getKey();

            if (siteKey != null) {
                WhiteLabelApplication application = fragment.getWhiteLabelApplication();

                // Without an application, or with no cached sites, a non-null key leaves the
                // current site as it is.
                if (application != null) {
                    List<Site> sites = application.dataStore.getSites();

                    // The first site whose key equals the selection is applied. If none matches,
                    // the current site is kept.
                    for (Site site : sites) {
                        if (site.getSiteKey().equals(siteKey)) {
                            fragment.setSite(site);

                            break;
                        }
                    }
                }
            } else {
                fragment.setSite(null);
            }
        }
    }

    @Override
    public void updateSubmitEnabled() {
        // The button simply follows whatever validateFields returns for the current field values.
        boolean enabled = fragment.validateFields(false);
        fragment.submitButton.setEnabled(enabled);
    }
}
