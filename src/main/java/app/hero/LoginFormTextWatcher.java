/*
 * Text watcher that lets its base class enable a button only while the login fragment reports a
 * valid form; the view-only constructor sets mode 0, which also requires non-null text, and the
 * listener constructor sets mode 1.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ButtonEnablingTextWatcher;

public final class LoginFormTextWatcher extends ButtonEnablingTextWatcher {
    public final LoginFragment fragment;
    public final int mode;

    public LoginFormTextWatcher(final LoginFragment fragment, final TextChangeListener textChangeListener, final View view) {
        super(textChangeListener, view);
        this.mode = 1;
        this.fragment = fragment;
    }

    public LoginFormTextWatcher(final LoginFragment fragment, final View view) {
        super(view);
        this.mode = 0;
        this.fragment = fragment;
    }

    @Override
    public final boolean isValid(final CharSequence charSequence) {
        switch (this.mode) {
            case 0:
                return charSequence != null && this.fragment.isFormValid();
            default:
                // Mode 1 ignores the changed text and relies only on the form check.
                return this.fragment.isFormValid();
        }
    }
}
