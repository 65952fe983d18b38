/*
 * Handles two events for MainNavigator: an action that either starts a login policy or opens the
 * account screen, and a fragment result that turns a picked SelectionItem back into a stored Site
 * for updatePreferredSite. Both paths read app state and call back into the owner.
 */
package app.camera;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.model.Site;

import azure.AzureLoginConsumer;

import picker.SelectionItem;

import java.util.Iterator;

/**
 * Starts a login or opens the account screen. Also receives the favourite-site selection result.
 */
public final class ConsumerLoginCallback implements ActionCallback2, FragmentResultListener {

  public final MainNavigator owner;

  public ConsumerLoginCallback(MainNavigator mainNavigator) {
    this.owner = mainNavigator;
  }

  @Override
  public void onAction() {
    WhiteLabelApplication app = owner.getApp();
    int mode = app.dataStore.getConfiguration().getIdentityService();

    boolean noConsumer = true;
    // Login starts only when the identity service setting equals 2, azureHelper reports it is
    // configured and the SDK holds no consumer; any other combination, such as a consumer already
    // present, opens the account screen.
    boolean loginAvailable = mode == 2 && owner.getActivity().azureHelper.isConfigured();
    if (app.sdk.getConsumer() != null) {
      noConsumer = false;
    }

    if (loginAvailable && noConsumer) {
      owner.getActivity().azureHelper.startPolicy(new AzureLoginConsumer(app, owner.getActivity(), owner));
    } else {
      owner.showAccountScreen();
    }
  }

  @Override
  public void onFragmentResult(String text, Bundle bundle) {
    Site site = null;
    SelectionItem selection = (SelectionItem) AppUtils.getParcelableCompat(bundle, MainNavigator.SITE_RESULT_KEY);

    // No selection in the bundle clears the preferred site; the request key passed as text is not
    // consulted.
    if (selection == null) {
      owner.updatePreferredSite(null);
      return;
    }

    Iterator<Site> iterator = owner.getApp().dataStore
            .<Site>getList("list.sites")
            .iterator();

    while (iterator.hasNext()) {
      Site next;
      next = iterator.next();

      if (next.getSiteKey().equals(selection.getKey())) {
        site = next;
        break;
      }
    }

    // The first site whose key equals the selection key wins; when none matches, site stays null
    // and the preferred site is cleared as in the empty case.
    owner.updatePreferredSite(site);
  }
}
