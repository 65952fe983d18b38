/*
 * Supplies the validity rule that the base ButtonEnablingTextWatcher uses to enable or disable the
 * attached view. The rule depends on kind, and each kind casts owner to a particular fragment
 * subclass. The constructor sets the view's state once more after its fields are set.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ButtonEnablingTextWatcher;

public final class FieldValidator extends ButtonEnablingTextWatcher {
    public final int kind;
    public final BaseFragment owner;

    public FieldValidator(BaseFragment baseFragment, View view, int kind) {
        super(view);
        this.kind = kind;
        this.owner = baseFragment;
        // The base constructor checked validity before kind and owner were set; check again now.
        view.setEnabled(isValid(null));
    }

    @Override
    public final boolean isValid(CharSequence charSequence) {
        BaseFragment baseFragment = this.owner;
        if (baseFragment == null) {
            // Called from the base constructor, before the owner is known.
            return false;
        }
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 ignore charSequence and test the owner's own input field for
                // emptiness.
                return !AppUtils.isEditTextEmpty(((PasswordResetFragment) baseFragment).emailInput);
            case 1:
                return !AppUtils.isEditTextEmpty(((TextEntryFragment) baseFragment).input);
            case 2:
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                // Kind 2 hands validation to the registration form, which checks all of its
                // fields.
                return ((RegistrationFormFragment) baseFragment).validateFields(false);
            default:
                // Every kind above 2 treats owner as a PasswordEntryFragment. Null or empty text
                // fails before the score is read. Otherwise the score must reach the configured
                // strength: with strength 3, a score of 3 passes and 2 fails.
                boolean valid = false;
                if (charSequence != null && charSequence.length() > 0) {
                    PasswordEntryFragment passwordEntryFragment = (PasswordEntryFragment) baseFragment;
                    if (passwordEntryFragment.passwordEditor.getPasswordScore() >= passwordEntryFragment.getWhiteLabelApplication().dataStore.getConfiguration().getPasswordStrength()) {
                        valid = true;
                    }
                }
                return valid;
        }
    }
}
