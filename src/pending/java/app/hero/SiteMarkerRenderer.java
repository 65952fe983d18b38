package app.hero;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.LatLng;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;
import com.vallera.branovan.android.sdk.model.Site;

import app.bitmaps.BitmapFactoryHolder;
import app.cluster.ClusterManager;
import app.cluster.view.MarkerRenderer;
import app.errors.WrappedRemoteException;
import app.mapmodel.BitmapIcon;
import app.mapmodel.MarkerHandle;
import app.mapmodel.MarkerOptions;
import app.objectwrapper.BitmapDescriptor;
import app.push.DialogForwardAction;

/**
 * Draws each site as a cluster marker and recolours the marker of the site saved as last selected.
 */
public final class SiteMarkerRenderer extends MarkerRenderer {
    public final SiteMapFragment fragment;

    public SiteMarkerRenderer(SiteMapFragment fragment, androidx.fragment.app.H_2 context, DialogForwardAction map, ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.fragment = fragment;
    }

    @Override
    public final void onBeforeClusterItemRendered(SiteInfo siteInfo, MarkerOptions markerOptions) {
        // The superclass runs first. Everything set below overrides its options.
        super.onBeforeClusterItemRendered(siteInfo, markerOptions);
        SiteMapFragment fragment = this.fragment;
        // When the fragment is detached, the options keep only what the superclass set.
        if (fragment.isAdded()) {
            Site site = siteInfo.site;
            Location location = site.getLocation();
            String name = site.getName();
            // Sites without a location get no position, title or icon from here.
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                markerOptions.position = latLng;
                markerOptions.title = name;
                BitmapIcon icon;
                try {
                    zzi factory = BitmapFactoryHolder.factory;
                    Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
                    // Every site marker shares a descriptor from the same factory call.
                    BitmapDescriptor descriptor = factory.zzd();
                    icon = new BitmapIcon(descriptor);
                } catch (RemoteException e) {
                    throw new WrappedRemoteException(e);
                }
                markerOptions.icon = icon;
            }
        }
    }

    @Override
    public final void onClusterItemRendered(SiteInfo siteInfo, MarkerHandle marker) {
        // Runs once the marker exists, so the highlight goes onto the live marker through its
        // delegate rather than into the options.
        BaseFragment fragment = this.fragment;
        if (fragment.getWhiteLabelApplication() != null && fragment.getWhiteLabelApplication().appPreferences != null) {
            String lastSiteKey = fragment.getWhiteLabelApplication().appPreferences.getMapLastSite();
            if (lastSiteKey != null) {
                Site site = siteInfo.site;
                // Recolour the marker of the last selected site
                if (site != null && site.getSiteKey().equals(lastSiteKey)) {
                    BitmapDescriptor descriptor;
                    try {
                        zzi factory = BitmapFactoryHolder.factory;
                        Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
                        // 120 is passed as the icon value. The matching call in MapUpdateTask
                        // takes its value from resources instead.
                        descriptor = factory.zze(120.0f);
                        Preconditions.checkNotNull(descriptor);
                    } catch (RemoteException e) {
                        throw new WrappedRemoteException(e);
                    }
                    zzah markerDelegate = marker.delegate;
                    try {
                        // RemoteExceptions from either call become an unchecked
                        // WrappedRemoteException and propagate out of rendering.
                        markerDelegate.zzt(descriptor);
                    } catch (RemoteException e) {
                        throw new WrappedRemoteException(e);
                    }
                }
            }
        }
    }
}
