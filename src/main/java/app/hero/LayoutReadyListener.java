/*
 * One-shot layout hook that runs map work once a view has been laid out. Kind 0 serves the site
 * map fragment and any other kind serves the loyalty trail map, and each branch unregisters itself
 * before acting so later layout passes do not repeat the work.
 */
package app.hero;

import android.view.View;
import android.view.ViewTreeObserver;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;

import logging.Log2;
import app.optin.ui.LoyaltyTrailMapCallback;
import com.google.android.gms.maps.GoogleMap;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object owner;
    public final GoogleMap callback;

    public LayoutReadyListener(Object owner, GoogleMap callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 0:
                Log2.logger.debug("onGlobalLayout()");
                SiteMapFragment fragment = (SiteMapFragment) owner;
                // With no recycler view nothing happens and the listener is not removed, so it
                // runs again on the next layout pass.
                View view = fragment.recyclerView;
                if (view != null) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fragment.onMapReadyLayout(callback);
                    return;
                }
                return;
            default:
                Log2.logger.debug("onGlobalLayout()");
                ((LoyaltyTrailMapCallback) owner).mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // callback holds the GoogleMap given at construction and is passed on as the map
                // to move.
                LoyaltyTrailMapView.moveCameraToSites(((LoyaltyTrailMapCallback) owner).mapView, callback);
                return;
        }
    }
}
