/*
 * Saves the map camera's centre to app preferences each time the camera stops moving, but only
 * while no last site is stored, so the saved position stops changing once a site is recorded.
 */
package app.hero;

import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;

public final class CameraLocationSaver implements GoogleMap.OnCameraIdleListener {
    /**
     * The fragment's googleMap must already be set before the first idle event, or reading the
     * camera position fails.
     */
    public final SiteMapFragment fragment;

    public CameraLocationSaver(SiteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCameraIdle() {
        SiteMapFragment fragment = this.fragment;
        CameraPosition cameraPosition = fragment.googleMap.getCameraPosition();
        Location location = new Location(SiteMapFragment.class.getSimpleName());
        location.setLatitude(cameraPosition.target.latitude);
        location.setLongitude(cameraPosition.target.longitude);
        // Remember the camera position only while no site has been selected
        if (fragment.getWhiteLabelApplication() != null
                && fragment.getWhiteLabelApplication().preferences.getMapLastSite() == null) {
            SharedPreferences.Editor editor = fragment.getWhiteLabelApplication().preferences.sharedPreferences.edit();
            // Coordinates are narrowed to float, which keeps about seven significant digits:
            // 51.50741234 is stored as roughly 51.507412.
            float latitude = (float) location.getLatitude();
            editor.putFloat(AppPreferences.MAP_LAST_LAT, latitude);
            float longitude = (float) location.getLongitude();
            editor.putFloat(AppPreferences.MAP_LAST_LON, longitude);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, giving no success result.
            editor.apply();
        }
    }
}
