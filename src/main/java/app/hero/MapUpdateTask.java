/*
 * Runs one of three map updates once a GoogleMap is ready, chosen by kind, with target and payload
 * cast to the types that kind expects. Kind 0 moves the site map camera to a Location; kind 1
 * replaces the site map's clustered markers with a list of sites; any other kind redraws a loyalty
 * trail's stamp markers, colouring each by whether it is collected, available now or not yet
 * available. A wrong pairing of kind, target and payload fails with ClassCastException.
 */
package app.hero;

import android.location.Location;

import logging.Log2;
import app.mapcluster.ClusterCacheClearer;
import app.mapcluster.ClusterItemStore;
import app.mapcluster.ZoomClusterCache;
import app.optin.ui.AvailabilityState;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;
import com.vallera.branovan.android.sdk.model.Site;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

public final class MapUpdateTask implements OnMapReadyCallback {
    public final int kind;
    public final Object target;
    public final Object payload;

    public MapUpdateTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        switch (kind) {
            case 0:
                BaseFragment fragment = (SiteMapFragment) target;
                Log2.logger.debug("Camera update >>>");
                // Zoom comes from AppUtils.getFloatResource with 14 passed next to the resource
                // id; tilt and bearing are 0, so the view is flat and north-up.
                float cameraZoom = AppUtils.getFloatResource((WhiteLabelMainActivity) fragment.hostActivity, 2131165360, (float) 14.0);
                Location location = (Location) payload;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // moveCamera jumps straight to the position without animating.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, cameraZoom, (float) 0.0, (float) 0.0)));
                return;
            case 1:
                SiteMapFragment siteMapFragment = (SiteMapFragment) target;
                // Existing items are cleared under the algorithm's write lock, and the finally
                // block calls unlock() even if clearing throws.
                ClusterCacheClearer cacheForClear = siteMapFragment.clusterManager.algorithm;
                ((ReadWriteLock) cacheForClear.lock).writeLock().lock();
                try {
                    cacheForClear.clearAll();
                } finally {
                    cacheForClear.unlock();
                }
                // The fragment's marker set is emptied and rebuilt, so after this call it holds
                // only sites from this payload rather than accumulating them across updates.
                HashSet hashSet = siteMapFragment.siteMarkers;
                hashSet.clear();
                for (Site site : (ArrayList<Site>) payload) {
                    SiteInfo siteInfo;
                    // A site is kept only when it and its location are non-null and the built
                    // SiteInfo has a position; every other site is logged and skipped.
                    if (site != null && site.getLocation() != null) {
                        siteInfo = new SiteInfo(site);
                    } else {
                        siteInfo = null;
                    }
                    if (siteInfo != null && siteInfo.position != null) {
                        // Being a HashSet, an entry equal to one already present is stored once.
                        hashSet.add(siteInfo);
                        continue;
                    }
                    Log2.logger.debug("Not adding site:" + site + " with location:" + (site != null ? site.getLocation() : null));
                }
                // Items are added under a second hold of the write lock; the store is filled from
                // the set, not the raw list, so skipped and duplicate sites never reach the
                // clusterer.
                ClusterCacheClearer cacheForAdd = siteMapFragment.clusterManager.algorithm;
                ((ReadWriteLock) cacheForAdd.lock).writeLock().lock();
                try {
                    ZoomClusterCache zoomClusterCache = cacheForAdd.zoomCache;
                    ClusterItemStore itemStore = zoomClusterCache.itemStore;
                    boolean changed = false;
                    for (SiteInfo markerInfo : (HashSet<SiteInfo>) hashSet) {
                        if (itemStore.addItem(markerInfo)) {
                            changed = true;
                        }
                    }
                    // The zoom cache is evicted only when at least one addItem call returned true.
                    if (changed) {
                        zoomClusterCache.cache.evictAll();
                    }
                } finally {
                    cacheForAdd.unlock();
                }
                // Clustering runs after the write lock is released, on the newly filled store.
                siteMapFragment.clusterManager.cluster();
                return;
            default:
                LoyaltyScheme loyaltyScheme = (LoyaltyScheme) payload;
                LoyaltyTrailMapView loyaltyTrailMapView = (LoyaltyTrailMapView) target;
                // The scheme is stored first because every later step reads it back from the view;
                // both site maps are cleared so no entry from an earlier trail survives.
                loyaltyTrailMapView.scheme = loyaltyScheme;
                loyaltyTrailMapView.sites.clear();
                loyaltyTrailMapView.siteMarkers.clear();
                // Removes every marker left from an earlier trail; a RemoteException from the map
                // is rethrown unchecked and ends the update.
                map.clear();
                List<LoyaltySchemeBalanceStampCollection> stampCollection = loyaltyTrailMapView.scheme.getLoyaltyPoints().getStampCollection();
                Log2.logger.debug("Updating() colList:" + stampCollection.size());
                for (LoyaltySchemeBalanceStampCollection loyaltySchemeBalanceStampCollection : stampCollection) {
                    Site site2 = loyaltySchemeBalanceStampCollection.getSite();
                    // A stamp with no site gets no marker and no map entry; one whose site lacks a
                    // location or a name is skipped without a log.
                    if (site2 == null) {
                        Log2.logger.warn("Stamp collection %s has null site!", loyaltySchemeBalanceStampCollection);
                    } else {
                        Location location2 = site2.getLocation();
                        String name = site2.getName();
                        if (location2 != null && name != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            LatLng latLng2 = new LatLng(location2.getLatitude(), location2.getLongitude());
                            markerOptions.position(latLng2);
                            markerOptions.title(name);
                            // Availability starts as COLLECTED and changes only for uncollected
                            // stamps in ORDERED or UNIQUE schemes; with any other collection type
                            // every stamp shows as collected.
                            AvailabilityState availabilityState = AvailabilityState.COLLECTED;
                            LoyaltySchemeCollectionType collectionType = loyaltyTrailMapView.scheme.getCollectionType();
                            LoyaltySchemeCollectionType loyaltySchemeCollectionType = LoyaltySchemeCollectionType.ORDERED;
                            AvailabilityState available = AvailabilityState.AVAILABLE;
                            if (collectionType == loyaltySchemeCollectionType) {
                                if (!loyaltySchemeBalanceStampCollection.isCollected()) {
                                    int stamp = loyaltySchemeBalanceStampCollection.getStamp();
                                    // Lowest stamp number that is not collected yet
                                    int lowestStamp = -1;
                                    // Scans every stamp for the smallest uncollected number: the
                                    // first uncollected one seeds it and smaller ones replace it.
                                    // With stamp 1 collected and 2 and 3 not, lowestStamp ends at
                                    // 2, so stamp 2 is AVAILABLE and stamp 3 is NOT_YET_AVAILABLE.
                                    for (LoyaltySchemeBalanceStampCollection otherCollection : loyaltyTrailMapView.scheme.getLoyaltyPoints()
                                            .getStampCollection()) {
                                        if (lowestStamp == -1 && !otherCollection.isCollected()) {
                                            lowestStamp = otherCollection.getStamp();
                                            continue;
                                        }
                                        if (lowestStamp > otherCollection.getStamp() && !otherCollection.isCollected()) {
                                            lowestStamp = otherCollection.getStamp();
                                        }
                                    }
                                    // In an ordered scheme only the lowest uncollected stamp is
                                    // available and every higher one waits; two uncollected stamps
                                    // sharing the lowest number both come out AVAILABLE.
                                    availabilityState = stamp != lowestStamp ? AvailabilityState.NOT_YET_AVAILABLE : available;
                                }
                            } else if (loyaltyTrailMapView.scheme.getCollectionType() == LoyaltySchemeCollectionType.UNIQUE && !loyaltySchemeBalanceStampCollection.isCollected()) {
                                // In a UNIQUE scheme every uncollected stamp is AVAILABLE, with no
                                // ordering check.
                                availabilityState = available;
                            }
                            // The marker hue follows the availability ordinal: ordinals 0, 1 and 2
                            // each read their own integer resource, and any other ordinal keeps
                            // hue 0.
                            float f = 0.0f;
                            int ordinal = availabilityState.ordinal();
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    if (ordinal == 2) {
                                        f = loyaltyTrailMapView.getResources().getInteger(2131427392);
                                    }
                                } else {
                                    f = loyaltyTrailMapView.getResources().getInteger(2131427390);
                                }
                            } else {
                                f = loyaltyTrailMapView.getResources().getInteger(2131427391);
                            }
                            // defaultMarker(hue) tints the standard pin; the int read from
                            // resources is widened to float.
                            BitmapDescriptor bitmapIcon = BitmapDescriptorFactory.defaultMarker(f);
                            markerOptions.icon(bitmapIcon);
                            Marker marker = map.addMarker(markerOptions);
                            // sites maps each Site to its state and siteMarkers maps its site key
                            // to the marker just added; a repeated site key keeps only the last
                            // marker.
                            loyaltyTrailMapView.sites.put(site2, availabilityState);
                            loyaltyTrailMapView.siteMarkers.put(site2.getSiteKey(), marker);
                        }
                    }
                }
                return;
        }
    }
}
