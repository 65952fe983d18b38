/*
 * Handles the registration result for the registration form, always hiding loading indicators
 * first. Success clears cached images, logs a REGISTERED event only when no external login
 * provider is set, and hands off to the navigator. Failures are checked in order. An
 * ownership-change refusal gets its own navigator error. Next, any server-provided error text is
 * toasted as is. Only when that text is blank does the type pick a localized message.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ResourceEvent;
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;

import consumer.ListenerBase;
import logging.Log2;

public final class RegisterConsumerCallback extends ListenerBase {
    public final RegistrationFormFragment fragment;
    public final WhiteLabelApplication application;

    public RegisterConsumerCallback(RegistrationFormFragment fragment, RegistrationFormFragment owner, WhiteLabelApplication whiteLabelApplication) {
        super(owner, 1);
        this.fragment = fragment;
        application = whiteLabelApplication;
    }

    @Override
    public final void handleMessage(Object o) {
        RegisterConsumerMessage message = (RegisterConsumerMessage) o;
        Log2.logger.debug("Register callback type: %s", message.getType());
        RegistrationFormFragment registrationFormFragment = fragment;

        //Regardless of success/failure, hide any spinners.
        registrationFormFragment.hideLoadingIndicators();

        if (message.getType() == RegisterConsumerMessage.Type.SUCCESS) {
            // Runs before onRegistrationComplete, so the image cache is already empty when the
            // next screen appears.
            application.dataStore.clearCachedImages();

            //announce the registration when no login provider is set
            if (application.preferences.getExternalLoginType() == LoginProvider.NONE)
                application.eventBus.logItemEvent(ResourceEvent.REGISTERED, null);

            registrationFormFragment.getNavigator().onRegistrationComplete();//show standard navigation
        } else if (message.getType() == RegisterConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED) {
            //The device may not change its owner
            registrationFormFragment.getNavigator().showOwnershipChangeError();
        } else if (!AppUtils.isStringBlank(message.errorMessage)) {
            //there's a specific error message specified as part of response that we want to show
            DisplayUtils.showToast(registrationFormFragment.getContext(), message.errorMessage);
        } else {
            // Reached only for failures without error text. Example: FAILED_USER_EXISTS with a
            // blank errorMessage shows register_user_exists, while the same type with text shows
            // that text instead.
            switch (message.getType()) {
                case FAILED_NO_CONNECTION:
                    DisplayUtils.showErrorMessage(R.string.error_offline, message, registrationFormFragment.getContext());
                    break;
                case FAILED_USER_EXISTS:
                    DisplayUtils.showErrorMessage(R.string.register_user_exists, message, registrationFormFragment.getContext());
                    break;
                case FAILED_INVALID_PROMOTION_CODE:
                    DisplayUtils.showErrorMessage(R.string.register_invalid_promotion_code, message, registrationFormFragment.getContext());
                    break;
                // Any other failure type falls back to the generic register_failed message.
                default:
                    DisplayUtils.showErrorMessage(R.string.register_failed, message, registrationFormFragment.getContext());
                    break;
            }
        }
    }
}
