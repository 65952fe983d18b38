package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import app.core.ModeWrapper;
import app.optin.ui.LifecycleState;
import app.optin.ui.SiteActionListener;

import O2.s_2;

import U5.a_2;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Site;

import fa.b_2;

import i6.e_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.cache.f_2;

import xd.d_2;

public class LoyaltyTrailMapView extends MapView {
    public final ModeWrapper mapCallback;
    public WeakReference<SiteActionListener> navigatorRef;
    public LoyaltyScheme scheme;
    public LifecycleState state;
    public HashMap sites;
    public HashMap siteMarkers;

    public LoyaltyTrailMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapCallback = new ModeWrapper(this, 8);
        // Every instance starts in UNKNOWN until a caller sets another state.
        setState(LifecycleState.UNKNOWN);
    }

    /**
     * Fits the camera to every site that has a location. The keys of sites must be Site instances.
     * If no site has a location, no camera update is sent.
     */
    public static void moveCameraToSites(LoyaltyTrailMapView instance, s_2 googleMap) {
        e_2 boundsBuilder = new e_2();
        boolean foundLocation = false;

        Iterator<Map.Entry> iterator = ((Set<Map.Entry>) instance.sites.entrySet()).iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();

            Location location = ((Site) entry.getKey()).getLocation();
            if (location != null) {
                boundsBuilder.b(new LatLng(location.getLatitude(), location.getLongitude()));
                foundLocation = true;
            }
        }

        if (foundLocation) {
            b_2 holder = f_2.o(boundsBuilder.a());
            try {
                // Send the camera update for the collected bounds to the map delegate
                a_2 cameraUpdate = (a_2) holder.e;
                zza IGoogleMapDelegate = (h6.f_2) googleMap.d;
                Parcel parcel = IGoogleMapDelegate.zza();
                zzc.zzg(parcel, cameraUpdate);
                IGoogleMapDelegate.zzc(4, parcel);
            } catch (RemoteException e) {
                // A failure from the map delegate is rethrown unchecked.
                throw new Dc.B_2(e);
            }
        }
    }

    /**
     * On ACTION_DOWN the parent is asked not to intercept so a scrolling parent cannot take map
     * drags; ACTION_UP releases it. Returns true for every event whatever super returns, so a
     * parent must be present.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        xd.b_2 logger = d_2.a;
        Object[] args = new Object[0];
        logger.b("Dispatch touch event:" + event.getAction(), args);
        logger.b("Parent:" + getParent());
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        super.dispatchTouchEvent(event);

        return true;
    }

    public LifecycleState getState() {
        return state;
    }

    public void setNavigator(SiteActionListener siteActionListener) {
        // Held weakly so the view does not keep the navigator alive.
        this.navigatorRef = new WeakReference<SiteActionListener>(siteActionListener);
    }

    public void setState(LifecycleState lifecycleState) {
        this.state = lifecycleState;
    }
}
