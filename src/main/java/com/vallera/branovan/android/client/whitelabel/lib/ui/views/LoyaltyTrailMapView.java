/*
 * MapView for loyalty trail sites, holding a lifecycle state, a weakly held navigator, and maps of
 * sites and their markers. moveCameraToSites fits the camera to every site in the sites map that
 * has a location, and leaves the camera where it is when none does. Touch dispatch stops the
 * parent from intercepting from finger down until finger up, so a scrolling parent does not take
 * map pans, and always reports the event as consumed. The view starts in the UNKNOWN state.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import app.core.ModeWrapper;
import app.optin.ui.LifecycleState;
import app.optin.ui.SiteActionListener;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Site;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class LoyaltyTrailMapView extends MapView {
    public final ModeWrapper mapCallback;
    /**
     * Weak, so the view does not keep the navigator alive.
     */
    public WeakReference<SiteActionListener> navigatorRef;
    public LoyaltyScheme scheme;
    public LifecycleState state;
    /**
     * Keys are read as Site objects in moveCameraToSites.
     */
    public HashMap sites;
    public HashMap siteMarkers;

    public LoyaltyTrailMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapCallback = new ModeWrapper(this, 8);
        setState(LifecycleState.UNKNOWN);
    }

    /**
     * The sites map must be set first, since it is iterated directly. The map must also have been
     * laid out, because newLatLngBounds without a size needs the map's dimensions.
     */
    public static void moveCameraToSites(LoyaltyTrailMapView instance, GoogleMap googleMap) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boolean foundLocation = false;

        Iterator<Map.Entry> iterator = ((Set<Map.Entry>) instance.sites.entrySet()).iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();

            Location location = ((Site) entry.getKey()).getLocation();
            if (location != null) {
                boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                foundLocation = true;
            }
        }

        if (foundLocation) {
            // Padding 0 puts the outermost sites on the map's edges.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0);
            // Send the camera update for the collected bounds to the map
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        Timber.Tree logger = Timber.asTree();
        logger.d("Dispatch touch event:" + event.getAction());
        logger.d("Parent:" + getParent());
        // On down, the parent is barred from intercepting; on up, it is allowed again; other
        // actions leave that setting unchanged.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        super.dispatchTouchEvent(event);

        // Returns true whatever the superclass did, so the parent treats every event as handled.
        return true;
    }

    public LifecycleState getState() {
        return state;
    }

    public void setNavigator(SiteActionListener siteActionListener) {
        this.navigatorRef = new WeakReference<SiteActionListener>(siteActionListener);
    }

    public void setState(LifecycleState lifecycleState) {
        this.state = lifecycleState;
    }
}
