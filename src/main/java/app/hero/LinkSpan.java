/*
 * Clickable text span for the welcome screen's legal links. Kind 0 reports a tap on the terms and
 * conditions to the navigator, kind 1 a tap on the privacy policy, and any other kind ignores the
 * tap. The target is cast to WelcomeFragment on each click.
 */
package app.hero;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((WelcomeFragment) this.target).getNavigator().onWelcomeTermsAndConditionsClicked();
                return;
            case 1:
                ((WelcomeFragment) this.target).getNavigator().onWelcomePrivacyPolicyClicked();
                return;
            default:
                return;
        }
    }

    public LinkSpan(WelcomeFragment welcomeFragment, int kind) {
        this.kind = kind;
        this.target = welcomeFragment;
    }
}
