/*
 * Click handler for the login screen that either checks the entered identifier and starts an SDK
 * consumer login, whose result goes to the fragment's presenter, or moves to the password reset
 * screen.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.model.Consumer;

import java.util.regex.Pattern;

/**
 * Action 0 validates the form and sends the login request. Any other action (the forgotten
 * password link) hides the keyboard and opens the password reset screen.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;
    public final int action;

    public LoginClickListener(final LoginFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default:
                this.fragment.hideKeyboard();
                ((WhiteLabelMainActivity) this.fragment.hostActivity).navigator.switchFragment(new PasswordResetFragment(), true, true, true);
                break;
            case 0: {
                final String username;
                final String email;
                // Username mode accepts any non-blank text as typed, without trimming, and sends
                // no email; otherwise the trimmed identifier must look like an email and is sent
                // as both the user name and the email.
                if (this.fragment.isUsernameLoginEnabled()) {
                    this.fragment.hideKeyboard();
                    username = this.fragment.usernameField.getText().toString();
                    if (AppUtils.isStringBlank(username)) {
                        DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886244);
                        return;
                    }
                    email = null;
                }
                else {
                    this.fragment.hideKeyboard();
                    username = this.fragment.identifierField.getText().toString().trim();
                    if (!Pattern.compile("^.+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2}[A-Za-z]*$", 2).matcher(username).matches()) {
                        DisplayUtils.showResourceMessage(this.fragment.getContext(), 2131886432);
                        return;
                    }
                    email = username;
                }
                // The user name is stored before the request is sent, so it is kept even if the
                // login then fails.
                this.fragment.getWhiteLabelApplication().preferences.setLoginUsername(username);
                final String password = this.fragment.passwordEditor.getText();
                this.fragment.showProgressFor("logging in");
                final Consumer.Builder builder = new Consumer.Builder();
                builder.setUserName(username);
                builder.setEmail(email);
                builder.setPassword(password);
                this.fragment.getSdk().loginConsumer(this.fragment.presenter, builder.build());
                break;
            }
        }
    }
}
