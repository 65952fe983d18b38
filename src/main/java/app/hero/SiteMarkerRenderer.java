/*
 * Draws each SiteInfo in the site map's clusters as a standard pin at the site's location, titled
 * with its name. After a pin is rendered, it is recoloured if its site is the one stored in
 * preferences as the last selected site.
 */
package app.hero;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;
import com.vallera.branovan.android.sdk.model.Site;

public final class SiteMarkerRenderer extends DefaultClusterRenderer<SiteInfo> {
    public final SiteMapFragment fragment;

    public SiteMarkerRenderer(SiteMapFragment fragment, Context context, GoogleMap map, ClusterManager<SiteInfo> clusterManager) {
        super(context, map, clusterManager);
        this.fragment = fragment;
    }

    @Override
    public final void onBeforeClusterItemRendered(SiteInfo siteInfo, MarkerOptions markerOptions) {
        // super runs first so the values set below replace the defaults it put in the options.
        super.onBeforeClusterItemRendered(siteInfo, markerOptions);
        SiteMapFragment fragment = this.fragment;
        // If the fragment is no longer added, the options keep what super set and no site data is
        // read.
        if (fragment.isAdded()) {
            Site site = siteInfo.site;
            Location location = site.getLocation();
            String name = site.getName();
            // A site without a location keeps the position super gave the options, and its name is
            // applied only together with a position.
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                markerOptions.position(latLng);
                markerOptions.title(name);
                BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
                markerOptions.icon(icon);
            }
        }
    }

    @Override
    public final void onClusterItemRendered(SiteInfo siteInfo, Marker marker) {
        BaseFragment fragment = this.fragment;
        // Both the application and its preferences must be present; otherwise the marker keeps its
        // rendered icon.
        if (fragment.getWhiteLabelApplication() != null && fragment.getWhiteLabelApplication().preferences != null) {
            String lastSiteKey = fragment.getWhiteLabelApplication().preferences.getMapLastSite();
            // With no last site stored, the pin keeps its default colour.
            if (lastSiteKey != null) {
                Site site = siteInfo.site;
                // Recolour the marker of the last selected site
                if (site != null && site.getSiteKey().equals(lastSiteKey)) {
                    // 120 is passed as the hue. The matching call in MapUpdateTask takes its
                    // value from resources instead.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.defaultMarker(120.0f);
                    // A RemoteException from the map becomes an unchecked RuntimeRemoteException
                    // and propagates out of rendering.
                    marker.setIcon(descriptor);
                }
            }
        }
    }
}
