/*
 * Click listener for the password entry fragment: action 0 completes a password reset, and any
 * other action opens the account screen.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.sdk.BranovanSdk;
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset;

public final class PasswordResetClickListener implements View.OnClickListener {
    public final PasswordEntryFragment fragment;
    public final int action;

    public PasswordResetClickListener(final PasswordEntryFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default:
                this.fragment.getNavigator().openAccount();
                break;
            case 0: {
                // The password editor is disabled before the request is sent, and nothing here
                // enables it again.
                this.fragment.passwordEditor.setEnabled(false);
                final BranovanSdk sdk = this.fragment.getWhiteLabelApplication().sdk;
                final AppPreferences preferences = this.fragment.getWhiteLabelApplication().preferences;
                // The reset pairs the login user name saved in preferences (empty if none) with
                // the new password and the fragment's token, and its result goes to the primary
                // handler.
                final ConsumerPasswordReset reset = ConsumerPasswordReset.complete(preferences.sharedPreferences.getString(AppPreferences.LOGIN_USERNAME, ""), this.fragment.passwordEditor.getText(), this.fragment.token);
                sdk.resetConsumerPassword(this.fragment.primaryHandler, reset);
                break;
            }
        }
    }
}
