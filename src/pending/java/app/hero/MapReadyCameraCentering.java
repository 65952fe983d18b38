package app.hero;

import android.location.Location;

import app.camera.CameraUpdates;
import app.maps.MapReadyListener;
import app.push.DialogForwardAction;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Centres the map on the device location once the map is ready, at zoom 14 with no tilt or
 * bearing.
 */
public final class MapReadyCameraCentering implements MapReadyListener {
    public final SiteMapFragment fragment;

    public MapReadyCameraCentering(SiteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(DialogForwardAction map) {
        SiteMapFragment fragment = this.fragment;
        Location location = fragment.getWhiteLabelApplication().locationProvider.currentLocation();
        // With no known location the camera stays where it is.
        if (location != null) {
            Location currentLocation = location;
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            map.moveCamera(CameraUpdates.newCameraPosition(new CameraPosition(latLng, (float) 14.0, (float) 0.0, (float) 0.0)));
        }
    }
}
