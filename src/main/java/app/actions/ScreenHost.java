/*
 * Screen operations a host exposes: focus, orientation, options-menu refresh and hero menu
 * listener.
 */
package app.actions;

import android.view.View;

public interface ScreenHost {
    View getCurrentFocus();

    void setRequestedOrientation(int orientation);

    void supportInvalidateOptionsMenu();

    app.pritefen.HeroImageMenuListener getMenuListener();
}
