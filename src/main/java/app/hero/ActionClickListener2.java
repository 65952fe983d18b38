/*
 * Sends each click on the registration screen to one action on a shared RegistrationFormFragment,
 * chosen by the integer kind fixed at construction. Kinds 0 to 9 each select their own branch, and
 * any other value falls to the default. Many buttons can reuse this one class with different kind
 * values, and each click runs only the branch for its kind.
 */
package app.hero;

import android.view.View;

import app.camera.HomeView;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final RegistrationFormFragment screen;

    public ActionClickListener2(RegistrationFormFragment registrationFormFragment, int kind) {
        this.kind = kind;
        this.screen = registrationFormFragment;
    }

    @Override
    public final void onClick(View view) {
        RegistrationFormFragment registrationFormFragment = this.screen;
        // The fragment is read once before the switch, so every branch acts on the fragment given
        // to the constructor.
        switch (this.kind) {
            case 0:
                // Cases 0 and 8 only move focus to a picker's default field and change no value.
                registrationFormFragment.monthOfBirthPicker.focusDefaultField();
                return;
            case 1: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                // Progress is shown before the logout request starts, and the result is delivered
                // to the fragment's logoutCallback.
                registrationFormFragment.showProgress();
                registrationFormFragment.getSdk().logoutConsumer(registrationFormFragment.logoutCallback);
                return;
            }
            case 2: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.getNavigator().showTerms();
                return;
            }
            case 3: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.getNavigator().showPrivacyPolicy();
                return;
            }
            case 4: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.showRegistrationForm();
                return;
            }
            case 5: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                HomeView navigator = registrationFormFragment.getNavigator();
                RegisterFragmentConfiguration registerFragmentConfig = registrationFormFragment.fragmentConfig;
                // The key and the display attributes both come from the fragment's configuration,
                // so the hero forwarded to is whatever that configuration names.
                navigator.forwardToHero(registerFragmentConfig.getContinueWithHeroKey(), registerFragmentConfig.getContinueWithHeroDisplayAttributes());
                return;
            }
            case 6: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                // Cases 6 and 7 call the same method and differ only in the boolean passed to it.
                registrationFormFragment.submitVerification(true);
                return;
            }
            case 7: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.submitVerification(false);
                return;
            }
            case 8:
                registrationFormFragment.dateOfBirthPicker.focusDefaultField();
                return;
            case 9: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.getNavigator().showCart(registrationFormFragment.cartItem);
                return;
            }
            // Any kind outside 0 to 9, negative values included, lands here and asks the navigator
            // to confirm a logged-out action for the fragment's bannerItem.
            default: {
                String editModeKey = RegistrationFormFragment.KEY_IS_EDIT_MODE;
                registrationFormFragment.getNavigator().confirmLoggedOutAction(registrationFormFragment.bannerItem);
                return;
            }
        }
    }
}
