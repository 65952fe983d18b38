/*
 * Centres a freshly ready map on the location provider's latest fix at zoom 14, with no tilt or
 * bearing.
 */
package app.hero;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class MapReadyCameraCentering implements OnMapReadyCallback {
    public final SiteMapFragment fragment;

    public MapReadyCameraCentering(SiteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        SiteMapFragment fragment = this.fragment;
        Location location = fragment.getWhiteLabelApplication().locationProvider.getLocation();
        // Without a known location the camera is left where the map placed it, and nothing is
        // retried.
        if (location != null) {
            Location currentLocation = location;
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, (float) 14.0, (float) 0.0, (float) 0.0)));
        }
    }
}
