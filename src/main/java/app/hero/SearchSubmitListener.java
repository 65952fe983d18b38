/*
 * Submits the password reset form when the keyboard's go action is pressed, hiding the keyboard
 * first.
 */
package app.hero;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final PasswordResetFragment owner;

    public SearchSubmitListener(PasswordResetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        PasswordResetFragment fragment = this.owner;
        // actionId 2 is the IME "go" action
        if (actionId == 2) {
            fragment.hideKeyboard();
            fragment.resetPassword();
            // Returning true consumes the action; any other action returns false and is left to
            // the editor's default handling.
            return true;
        } else {
            return false;
        }
    }
}
