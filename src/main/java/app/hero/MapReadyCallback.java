/*
 * Receives the Google map once it is ready and hands it, with the site loader, map host and camera
 * saver, to the fragment's own setup. When the fragment has no host activity yet, setup is not run
 * now but deferred through a task posted on the main thread.
 */
package app.hero;

import android.os.Handler;
import android.os.Looper;

import holder.MultiTypeHolder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

public final class MapReadyCallback implements OnMapReadyCallback {
    public final SiteMapFragment fragment;
    public final PresenterHolder siteLoader;
    public final MultiTypeHolder mapHost;
    public final CameraLocationSaver cameraSaver;

    public MapReadyCallback(
            SiteMapFragment fragment,
            PresenterHolder siteLoader,
            MultiTypeHolder mapHost,
            CameraLocationSaver cameraSaver) {
        this.fragment = fragment;
        this.siteLoader = siteLoader;
        this.mapHost = mapHost;
        this.cameraSaver = cameraSaver;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        SiteMapFragment fragment = this.fragment;
        // The map is stored before the activity check so the fragment holds it even when setup is
        // deferred.
        fragment.googleMap = map;
        WhiteLabelMainActivity activity = (WhiteLabelMainActivity) fragment.hostActivity;
        PresenterHolder presenterHolder = this.siteLoader;
        MultiTypeHolder multiTypeHolder = this.mapHost;
        CameraLocationSaver cameraLocationSaver = this.cameraSaver;
        // Otherwise a PublicKeyFetcher gets the same four collaborators plus kind 0 and runs on
        // the main looper after 1000 ms.
        if (activity != null) {
            fragment.onMapReady(map, presenterHolder, multiTypeHolder, cameraLocationSaver);
            return;
        }
        // Not attached yet: retry the setup a second later
        new Handler(Looper.getMainLooper()).postDelayed(new PublicKeyFetcher(fragment, map, presenterHolder, multiTypeHolder, cameraLocationSaver, 0), 1000);
    }
}
