package app.optin.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import logging.Log2;

/**
 * Camera listener of the loyalty trail map: reports where the camera settled.
 */
@SuppressWarnings("deprecation")
public final class TrailMapListener implements GoogleMap.OnCameraChangeListener {
    @Override
    public void onCameraChange(CameraPosition position) {
        Log2.logger.debug("Trail map camera: %s", position);
    }
}
