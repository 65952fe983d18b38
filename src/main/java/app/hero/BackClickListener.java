/*
 * Handles back clicks on a WebPageFragment. Kind 0 first steps back through the web view's own
 * history and leaves the screen only when that history is empty, while every other kind goes
 * straight to the navigator's back action.
 */
package app.hero;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final WebPageFragment screen;

    public BackClickListener(WebPageFragment webPageFragment, int kind) {
        this.kind = kind;
        this.screen = webPageFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                WebPageFragment webPageFragment = this.screen;
                // Without this check, a back tap on a page reached by following links would close
                // the whole screen.
                if (webPageFragment.webView.canGoBack()) {
                    webPageFragment.webView.goBack();
                    return;
                } else {
                    webPageFragment.getNavigator().goBack();
                    return;
                }
            case 1:
                this.screen.getNavigator().goBack();
                return;
            default:
                this.screen.getNavigator().goBack();
                return;
        }
    }
}
