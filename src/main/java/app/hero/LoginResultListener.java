/*
 * Handles a consumer login result for the password entry fragment. It hides the loading
 * indicators, then on success runs the app's foreground hook and navigates home, and on failure
 * shows the ownership change screen or a resource message for the failure type. It always
 * refreshes beacons at the end.
 */
package app.hero;

import timber.log.Timber;

import app.push.BeaconMapper;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;

import consumer.ListenerBase;

public final class LoginResultListener extends ListenerBase {
    public final PasswordEntryFragment fragment;

    public LoginResultListener(final PasswordEntryFragment fragment, final PasswordEntryFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Object message) {
        final LoginConsumerMessage loginConsumerMessage = (LoginConsumerMessage) message;
        Timber.d("Got login callback message type:%s", new Object[]{loginConsumerMessage.getType()});
        this.fragment.hideLoadingIndicators();
        // Unlike the login screen's presenter, this shows no server error text; result types
        // without a case show nothing.
        switch (loginConsumerMessage.getType()) {
            case SUCCESS: {
                this.fragment.getWhiteLabelApplication().onApplicationForeground2();
                this.fragment.getNavigator().navigateHome();
                break;
            }
            case FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED: {
                this.fragment.getNavigator().showOwnershipChangeError();
                break;
            }
            case FAILED_NO_CONNECTION: {
                DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886248);
                break;
            }
            case FAILED_INVALID_CREDENTIALS: {
                DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886247);
                break;
            }
            case FAILED_INVALID_ACCESS_TOKEN: {
                DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886246);
                break;
            }
            case FAILED: {
                DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886245);
                break;
            }
            default:
                break;
        }
        // Runs after every result type, success or failure, with the fragment's current activity.
        BeaconMapper.updateBeacons(this.fragment.getActivity());
    }
}
