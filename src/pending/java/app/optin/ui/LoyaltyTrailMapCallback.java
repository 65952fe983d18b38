package app.optin.ui;

import holder.MultiTypeHolder;
import app.hero.LayoutReadyListener;
import app.push.DialogForwardAction;
import app.push.PushHandler;
import mapcallbacks.MapListenerStub;
import mapcallbacks.MapReadyCallback;
import mapdelegate.MapDelegate;
import remote.RemoteFailureException;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;

/**
 * Configures the loyalty trail map once it is ready. This covers the location layer, the view
 * adapter, the selection callback, a listener on the delegate and a layout wait.
 */
public final class LoyaltyTrailMapCallback implements MapReadyCallback {

    public final LoyaltyTrailMapView mapView;
    public final WhiteLabelApplication application;

    public LoyaltyTrailMapCallback(LoyaltyTrailMapView mapView, WhiteLabelApplication app) {
        this.mapView = mapView;
        this.application = app;
    }

    @Override
    public final void onMapReady(DialogForwardAction map) {
        WhiteLabelApplication application = this.application;
        // The user location layer is enabled only while location permission is held.
        if (application.permissionChecker.hasLocationPermission()) {
            map.enableUserLocation();
        }

        map.configure();

        LayoutInflater inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        map.setViewAdapter(new MultiTypeHolder(inflater));

        LoyaltyTrailMapView mapView = this.mapView;
        map.setSelectionListener(mapView.mapCallback);

        TrailMapListener listener = new TrailMapListener();
        zza delegate = (MapDelegate) map.delegate;
        // Registers the listener through the delegate directly. A RemoteException is rethrown
        // unchecked, so onMapReady needs no throws clause.
        try {
            MapListenerStub stub = new MapListenerStub(listener);
            Parcel parcel = delegate.zza();
            zzc.zzg(parcel, stub);
            delegate.zzc(27, parcel);
        } catch (RemoteException e) {
            throw new RemoteFailureException(e);
        }

        map.setReadyHandler(new PushHandler(this, map));
        // addOnGlobalLayoutListener throws IllegalStateException on an observer that is no longer
        // alive, so it is checked first.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, map, 1));
        }
    }
}
