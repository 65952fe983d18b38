/*
 * Reacts to checkbox toggles on the registration form by running field validation again and
 * setting the submit button's enabled state from the result. The target is stored as a plain
 * Object and cast in each case, so kinds 0 to 2 must be given a RegistrationFormFragment.
 */
package app.hero;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                RegistrationFormFragment registrationFormFragment = (RegistrationFormFragment) this.target;
                // validateFields(false) alone decides the button state, so a toggle can disable
                // submit as well as enable it.
                registrationFormFragment.submitButton.setEnabled(registrationFormFragment.validateFields(false));
                // Kinds 0 and 1 also recolour the hint of the privacy box and the terms box
                // respectively, while kind 2 only updates the button.
                registrationFormFragment.applyHintColor(registrationFormFragment.privacyCheckBox);
                return;
            }
            case 1: {
                RegistrationFormFragment registrationFormFragment = (RegistrationFormFragment) this.target;
                registrationFormFragment.submitButton.setEnabled(registrationFormFragment.validateFields(false));
                registrationFormFragment.applyHintColor(registrationFormFragment.termsCheckBox);
                return;
            }
            case 2: {
                RegistrationFormFragment registrationFormFragment = (RegistrationFormFragment) this.target;
                registrationFormFragment.submitButton.setEnabled(registrationFormFragment.validateFields(false));
                return;
            }
            // Any other kind ignores the change.
            default:
                return;
        }
    }
}
