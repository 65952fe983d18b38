package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;

import consumer.ListenerBase;
import logging.Log2;
import logging.Logger2;
import app.camera.HomeView;

/**
 * Handles the result of a consumer profile update.
 */
public final class UpdateConsumerCallback extends ListenerBase {
    public final RegistrationFormFragment fragment;
    public final WhiteLabelApplication application;
    
    public UpdateConsumerCallback(RegistrationFormFragment fragment, RegistrationFormFragment owner, WhiteLabelApplication whiteLabelApplication) {
        super(owner, 1);
        this.fragment = fragment;
        application = whiteLabelApplication;
    }

    @Override
    public final void handleMessage(Object o) {
        UpdateConsumerMessage message = (UpdateConsumerMessage) o;
        Logger2 log = Log2.logger;
        log.debug("Updated details callback: %s", message.getType());
        RegistrationFormFragment formFragment = fragment;
        formFragment.hideLoadingIndicators();
        //On success, verify the consumer if needed and move on
        if (message.getType() == UpdateConsumerMessage.Type.SUCCESS) {
            // A verification request is sent only when one is pending on the form.
            if (formFragment.verification != null) {
                formFragment.getSdk().verifyConsumer(formFragment.verifyListener, formFragment.verification);
            }

            // With a login provider the screen resets to standard navigation. Without one, a
            // required update completes like a registration. Otherwise the review message is shown and, if
            // no verification is pending, the flow goes on to the hero target or the home screen.
            if (application.preferences.getExternalLoginType() != LoginProvider.NONE) {
                final WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity) formFragment.hostActivity;
                mainActivity.postNavigationMessage();
                formFragment.getNavigator().onLoginComplete();//show standard navigator
            } else if (formFragment.isUpdateRequired()) {
                //we got to show a different configuration
                RegistrationFormFragment currentFragment = formFragment;
                ((WhiteLabelMainActivity) currentFragment.hostActivity).postNavigationMessage();
                currentFragment.getNavigator().onRegistrationComplete();
            } else {
                DisplayUtils.showErrorMessage(R.string.reg_review_message, message, formFragment.getContext());
                if (formFragment.verification == null) {
                    HomeView view = formFragment.getNavigator();
                    final RegisterFragmentConfiguration settings = formFragment.fragmentConfig;
                    // The hero target is used only when settings exist and carry a key; otherwise
                    // it falls back to uiConfig.isFullScreen (home is shown for a full-screen form).
                    if(settings != null && settings.getContinueWithHeroKey() != null)
                        view.forwardToHero(settings.getContinueWithHeroKey(), settings.getContinueWithHeroDisplayAttributes());
                    else
                        view.setRefreshing(formFragment.uiConfig.isFullScreen);
                }
            }
            // Runs after all three success branches, using the consumer returned in the message.
            formFragment.lockReadonlyFields(message.getConsumer());

        } else if (!AppUtils.isStringBlank(message.errorMessage)) {
            //there's a specific error message specified as part of response that we want to show
            DisplayUtils.showToast(formFragment.getContext(), message.errorMessage);
            // Both failure paths clear the pending verification, so a later success does not send
            // a stale one.
            formFragment.verification = null;
            
        } else {
            //Otherwise, show relevant error message
            if (UpdateConsumerMessage.Type.FAILED_NO_CONNECTION == message.getType()) {
                DisplayUtils.showErrorMessage(R.string.edit_profile_no_con, message, formFragment.getContext());
            } else {
                DisplayUtils.showErrorMessage(R.string.edit_profile_failed, message, formFragment.getContext());
            }
            //If an offer needed the verification, then unset it
            formFragment.verification = null;
        }
    }
}
