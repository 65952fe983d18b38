package app.camera;

import android.os.Bundle;

import androidx.fragment.app.j0_2;

import com.bumptech.glide.c_2;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.model.Site;

import sites.SiteSelection;

import java.util.Iterator;

/**
 * Starts a login or opens the account screen. Also receives the site selection result in a.
 */
public final class ConsumerLoginCallback implements ActionCallback2, j0_2 {

  public final MainNavigator owner;

  public ConsumerLoginCallback(MainNavigator mainNavigator) {
    this.owner = mainNavigator;
  }

  @Override
  public void onAction() {
    WhiteLabelApplication app = owner.app;
    int mode = app.dataStore.getConfigurationOrDefault().getLoginMode();

    boolean noConsumer = true;
    // Login starts only when login mode is 2, the login helper is configured and no consumer is
    // signed in. Any other case opens the account screen.
    boolean loginAvailable = mode == 2 && owner.activity.loginHelper.isConfigured();
    if (app.sdk.getConsumer() != null) {
      noConsumer = false;
    }

    if (loginAvailable && noConsumer) {
      owner.activity.loginHelper.startLogin(c_2.i(app, owner.activity, owner));
    } else {
      owner.showAccountScreen();
    }
  }

  @Override
  public void a(Bundle bundle, String text) {
    Site site = null;
    SiteSelection selection = (SiteSelection) AppUtils.getParcelableCompat(bundle, MainNavigator.SITE_RESULT_KEY);

    // A missing selection clears the consumer site.
    if (selection == null) {
      owner.updateConsumerSite(null);
      return;
    }

    Iterator<Site> iterator = owner.app.dataStore
            .getList("list.sites")
            .iterator();

    while (iterator.hasNext()) {
      Site next;
      next = iterator.next();

      // Sites are matched by site key. No match passes null, the same as no selection.
      if (next.getSiteKey().equals(selection.siteKey)) {
        site = next;
        break;
      }
    }

    owner.updateConsumerSite(site);
  }
}
