/*
 * When the window loses focus while OverlayLocator finds an overlay on the host activity, makes
 * the map fragment's floating action button fully transparent.
 */
package app.hero;

import android.view.View;
import android.view.ViewTreeObserver;

import overlay.OverlayLocator;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final SiteMapFragment presenter;

    public WindowFocusListener(SiteMapFragment owner) {
        this.presenter = owner;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {

            if (OverlayLocator.find(
                    (WhiteLabelMainActivity) presenter.hostActivity) != null) {

                View locationButton = presenter.floatingActionButton;
                if (locationButton != null) {
                    // Only the alpha changes, so the button stays in the layout; nothing here
                    // restores it when focus returns.
                    locationButton.setAlpha(0f);
                }
            }

        }
    }
}
