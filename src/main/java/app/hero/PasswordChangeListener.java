/*
 * Handles the result of a password change on the password entry fragment. On success it shows a
 * confirmation and logs in again with the stored user name and the new password, sending that
 * result to the fragment's secondary handler. On failure it shows the server message or a fallback
 * resource message.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage;
import com.vallera.branovan.android.sdk.model.Consumer;

import consumer.ListenerBase;

public final class PasswordChangeListener extends ListenerBase {
    public final PasswordEntryFragment fragment;

    public PasswordChangeListener(final PasswordEntryFragment fragment, final PasswordEntryFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Object message) {
        final PasswordChangeMessage passwordChangeMessage = (PasswordChangeMessage) message;
        this.fragment.hideLoadingIndicators();
        if (passwordChangeMessage.getType() == PasswordChangeMessage.Type.SUCCESS) {
            DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886189);
            this.fragment.showProgress();
            final Consumer.Builder builder = new Consumer.Builder();
            // The user name is the login user name saved in preferences, or an empty string when
            // none is saved.
            builder.setUserName(this.fragment.getWhiteLabelApplication().preferences.sharedPreferences.getString(AppPreferences.LOGIN_USERNAME, ""));
            final String lastLoginType = this.fragment.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getString("loginMethod", null);
            // The stored name is also sent as the email unless the configured login method
            // contains username: with loginMethod email, or with none set, the email is set; with
            // username it is not.
            if (lastLoginType == null || !lastLoginType.contains("username")) {
                builder.setEmail(this.fragment.getWhiteLabelApplication().preferences.sharedPreferences.getString(AppPreferences.LOGIN_USERNAME, ""));
            }
            builder.setPassword(this.fragment.passwordEditor.getText());
            this.fragment.getSdk().loginConsumer(this.fragment.secondaryHandler, builder.build());
        }
        else {
            final String errorMessage = passwordChangeMessage.errorMessage;
            if (errorMessage != null) {
                DisplayUtils.showToast(this.fragment.getContext(), errorMessage);
            }
            else {
                DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886190);
            }
        }
    }
}
