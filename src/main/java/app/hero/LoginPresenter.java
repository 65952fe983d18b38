/*
 * Handles the result of a consumer login started from the login screen: it logs the result type,
 * clears the fragment's loading indicators and then either finishes sign-in or shows one error. On
 * success it clears cached images, runs the app's foreground hook, records that no external login
 * provider was used, offers the password to the credential store and navigates home.
 */
package app.hero;

import timber.log.Timber;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialController;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;

import consumer.ListenerBase;

public final class LoginPresenter extends ListenerBase {
    public final LoginFragment fragment;

    public LoginPresenter(final LoginFragment fragment, final LoginFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Object message) {
        final LoginConsumerMessage loginConsumerMessage = (LoginConsumerMessage) message;
        Timber.d("Got login callback message type:%s", new Object[]{loginConsumerMessage.getType()});
        // Loading indicators are cleared before the result is branched on, so they go away for
        // every result type.
        this.fragment.hideLoadingIndicators();
        if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.SUCCESS) {
            this.fragment.getWhiteLabelApplication().dataStore.clearCachedImages();
            this.fragment.getWhiteLabelApplication().onApplicationForeground2();
            this.fragment.getWhiteLabelApplication().preferences.setExternalLoginType(LoginProvider.NONE);
            // The password manager is offered the password that just signed in.
            new CredentialController((WhiteLabelMainActivity) this.fragment.hostActivity).savePasswordCredential(loginConsumerMessage.getConsumer());
            this.fragment.getNavigator().navigateHome();
        }
        else if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED) {
            this.fragment.getNavigator().showOwnershipChangeError();
        }
        else if (!AppUtils.isStringBlank(loginConsumerMessage.errorMessage)) {
            DisplayUtils.showToast(this.fragment.getContext(), loginConsumerMessage.errorMessage);
        }
        else {
            // Reached only when there is no usable server message: no connection, invalid
            // credentials and invalid access token each map to their own resource message, and
            // every other type falls back to the generic one.
            switch (loginConsumerMessage.getType()) {
                default: {
                    DisplayUtils.showErrorMessage(2131886245, loginConsumerMessage, this.fragment.getContext());
                    break;
                }
                case FAILED_NO_CONNECTION: {
                    DisplayUtils.showErrorMessage(2131886248, loginConsumerMessage, this.fragment.getContext());
                    break;
                }
                case FAILED_INVALID_CREDENTIALS: {
                    DisplayUtils.showErrorMessage(2131886247, loginConsumerMessage, this.fragment.getContext());
                    break;
                }
                case FAILED_INVALID_ACCESS_TOKEN: {
                    DisplayUtils.showErrorMessage(2131886246, loginConsumerMessage, this.fragment.getContext());
                    break;
                }
            }
        }
    }
}
