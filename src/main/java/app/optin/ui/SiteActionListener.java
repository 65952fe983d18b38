/*
 * Callback for an action on a site, with one accompanying string value.
 */
package app.optin.ui;

import com.vallera.branovan.android.sdk.model.Site;

public interface SiteActionListener {
    void onSiteAction(Site site, String value);
}
