package app.hero;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final int kind;
    public final Object target;

    public LinkSpan(links.LinkTarget linkTarget) {
        this.kind = 2;
        this.target = linkTarget;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((WelcomeFragment) this.target).getNavigator().hideAccount();
                return;
            case 1:
                ((WelcomeFragment) this.target).getNavigator().openScanner();
                return;
            default:
                ((links.LinkTarget) this.target).getClass();
                return;
        }
    }

    public LinkSpan(WelcomeFragment welcomeFragment, int kind) {
        this.kind = kind;
        this.target = welcomeFragment;
    }
}
