/*
 * Routes a click on a site detail view to one of two actions, chosen by the integer given at
 * construction. Kind 0 asks the fragment's navigator to open the fragment's site. Any other kind
 * posts a DispatchRunnable to the main thread, carrying code 24, the site and the fragment's
 * context.
 */
package app.hero;

import android.content.Context;
import android.view.View;

import app.actions.DispatchRunnable;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.model.Site;

public final class ClickActionDispatcher implements View.OnClickListener {

    public final int kind;
    public final SiteDetailFragment fragment;

    public ClickActionDispatcher(SiteDetailFragment fragment, int callbackTrigger) {
        this.kind = callbackTrigger;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SiteDetailFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                String siteArg = SiteDetailFragment.SITE_ARG;
                fragment.getNavigator().navigateToSite(fragment.site);
                break;

            default:
                Site site = fragment.site;
                // The site and context are read when the click happens, not when the listener is
                // built, so they reflect the fragment's state at that moment.
                Context context = fragment.getContext();
                DisplayUtils.runOnMainThread(new DispatchRunnable(
                        24, site, context));
                break;
        }
    }
}
