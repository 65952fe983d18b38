/*
 * Handles the result of a consumer delete request for the registration form. Loading indicators
 * are hidden for every result, and success triggers nothing further here.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage;

import consumer.ListenerBase;

public final class DeleteConsumerCallback extends ListenerBase {
    public final RegistrationFormFragment fragment;

    public DeleteConsumerCallback(RegistrationFormFragment fragment, RegistrationFormFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Object o) {
        DeleteConsumerMessage message = (DeleteConsumerMessage) o;
        RegistrationFormFragment registrationFormFragment = fragment;
        registrationFormFragment.hideLoadingIndicators();
        // Every type other than SUCCESS, whatever the failure, shows the same
        // edit_profile_del_failed message.
        if (message.getType() != DeleteConsumerMessage.Type.SUCCESS)
            DisplayUtils.showErrorMessage(R.string.edit_profile_del_failed, message, registrationFormFragment.getContext());
    }
}
