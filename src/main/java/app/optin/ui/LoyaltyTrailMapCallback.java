/*
 * Receives the ready GoogleMap and wires it to the loyalty trail map view and the application.
 * PushHandler and LayoutReadyListener are each given this callback and the map, so they can act on
 * both later.
 */
package app.optin.ui;

import holder.MultiTypeHolder;
import app.hero.LayoutReadyListener;
import app.push.PushHandler;

import android.content.Context;
import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;

/**
 * Configures the loyalty trail map once it is ready. This covers the location layer, the info
 * window adapter, the selection callback, a camera listener, a loaded callback and a layout wait.
 */
public final class LoyaltyTrailMapCallback implements OnMapReadyCallback {

    public final LoyaltyTrailMapView mapView;
    public final WhiteLabelApplication application;

    public LoyaltyTrailMapCallback(LoyaltyTrailMapView mapView, WhiteLabelApplication app) {
        this.mapView = mapView;
        this.application = app;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        WhiteLabelApplication application = this.application;
        // The location layer is enabled only with permission, since enabling it without location
        // permission throws SecurityException.
        if (application.permissionChecker.hasLocationPermission()) {
            map.setMyLocationEnabled(true);
        }

        // Clearing first removes markers and shapes left by an earlier setup of the same map.
        map.clear();

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        map.setInfoWindowAdapter(new MultiTypeHolder(inflater));

        LoyaltyTrailMapView mapView = this.mapView;
        // The view's mapCallback must implement OnInfoWindowClickListener, or this cast throws.
        map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) mapView.mapCallback);

        TrailMapListener listener = new TrailMapListener();
        map.setOnCameraChangeListener(listener);

        map.setOnMapLoadedCallback(new PushHandler(this, map));
        // Adding a listener to an observer that is no longer alive throws IllegalStateException,
        // so in that case the layout wait is skipped.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, map, 1));
        }
    }
}
