/*
 * Keeps the geofences registered with Play services in line with a capped set of sites ordered
 * against the current location. setupFences builds the wanted set and hands it to
 * removeStaleFences, which drops remembered fences that are no longer wanted. It removes them
 * either all at once through the shared PendingIntent or by key, and passes the result to
 * RemoveFencesCallback. registerFences then adds only the sites not already tracked, plus one
 * refresh fence around the location. trackedFences is the remembered set these steps share, and
 * pendingSetupTime, guarded by lock, is reset to 0 when a pass ends without an add or fails.
 */
package app.geofence;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.geofence.GeoFenceReceiverService;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import app.actions.ActionDispatcher;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GeofenceManager
{
    /**
     * Built from the fully qualified class name plus ".refreshFence"; it is the refresh fence's
     * request id and is sent as an extra on every fence intent.
     */
    public static final  String         refreshFenceId          = GeofenceManager.class.getName().concat(".refreshFence");
    public final         GeofencingClient geofencingClient;
    /**
     * Sites this manager believes are registered: removeStaleFences diffs against it and
     * registerFences trims it. Its iterators work on a snapshot, so the loops here never throw
     * ConcurrentModificationException.
     */
    public final         CopyOnWriteArrayList                                        trackedFences;
    /**
     * Guards pendingSetupTime; every write to that field in this class happens inside this lock.
     */
    public final         Object         lock                    = new Object();
    /**
     * Zero means no setup pass is pending; this class only ever writes 0, at the end of a pass or
     * after a failure.
     */
    public               long           pendingSetupTime        = 0;
    public final         WhiteLabelApplication                   application;

    public GeofenceManager(WhiteLabelApplication application)
    {
        this.application = application;
        this.geofencingClient = LocationServices.getGeofencingClient(application);
        this.trackedFences = new CopyOnWriteArrayList();
    }

    /**
     * Starts the remove-then-add sequence. Any exception that reaches the outer catch resets
     * pendingSetupTime, but a SecurityException from removeStaleFences is only logged and leaves
     * it as it is.
     */
    public void setupFences()
    {
        final WhiteLabelApplication application = this.application;
        try
        {
            final Location location = application.locationProvider.getLocation();
            Timber.d("Setting up fences now, current location: %s", new Object[]{location});
            // Sites come from the list stored under "list.sites", are reduced by
            // filterDisplayables and then ordered by sortByLocation against the current fix, so
            // the cap below keeps the first entries of that order.
            ArrayList arrayList = AppUtils.filterDisplayables(application.dataStore.getList("list.sites"));
            AppUtils.sortByLocation(arrayList, location);
            HashSet newSites = new HashSet();
            // At most 99 sites; with the single refresh fence, one add request therefore carries
            // at most 100 fences.
            for (int i = 0; i < 99 && i < arrayList.size(); ++i)
            {
                GeofenceSite geofenceSite =
                        GeofenceSite.fromSite(((Displayable) arrayList.get(i)).getSite2(), application.dataStore
                                                                                                       .getConfiguration());
                // The HashSet relies on GeofenceSite.equals and hashCode, so entries that match on
                // every field collapse into one, while a site without a location only ever matches
                // itself.
                newSites.add(geofenceSite);
            }
            try
            {
                removeStaleFences(newSites, location);
            }
            catch (SecurityException e)
            {
                Timber.e(e, "Security exception", new Object[0]);
            }
        }
        catch (Exception e)
        {
            Timber.e(e, "Exception when setting up fences", new Object[0]);
            synchronized (lock)
            {
                pendingSetupTime = 0L;
            }
        }
    }

    /**
     * Each call builds a new Intent for GeoFenceReceiverService with a fixed action and two
     * extras: refreshFenceId under refreshingFenceKey, and 15 under stayAliveSeconds.
     */
    public PendingIntent createPendingIntent()
    {
        Intent intent = new Intent(application, GeoFenceReceiverService.class);
        intent.setAction("com.vallera.branovan.android.client.whitelabel.lib.geofence.GeoFenceReceiverService.intent.RECEIVED");
        intent.putExtra(GeoFenceReceiverService.refreshingFenceKey, GeofenceManager.refreshFenceId);
        intent.putExtra(GeoFenceReceiverService.stayAliveSeconds, 15);

        // A fixed request code and an identical intent give every call a matching PendingIntent.
        // Removing by this PendingIntent therefore drops all fences added with it. It is mutable so
        // that Play services can fill in the triggering fences and the transition.
        return PendingIntent.getBroadcast(application, 1212431, intent, 134217728 | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Works out which remembered fences are no longer wanted and chooses how to remove them;
     * newSites is passed on unchanged, for registerFences to filter.
     */
    public void removeStaleFences(final HashSet newSites, final Location location)
    {
        ArrayList staleFences = new ArrayList(trackedFences);
        Timber.d("Currently tracking %s fences (remembered fences)", new Object[]{trackedFences.size()});
        // Whatever is tracked but absent from newSites is stale. For example, tracked {A,B,C} and
        // new {B,C,D} leave stale {A}. Because equals also compares radius, loitering delay and
        // responsiveness, changing any of these in the configuration makes every tracked site
        // stale.
        staleFences.removeAll(newSites);
        Timber.d("Fences that we should not be tracking any more count: %s", new Object[]{staleFences.size()});
        Iterator iterator = staleFences.iterator();
        while (iterator.hasNext())
        {
            GeofenceSite geofenceSite = (GeofenceSite) iterator.next();
            Timber.d("Fence to remove: %s", new Object[]{geofenceSite});
        }
        final PendingIntent pendingIntent = createPendingIntent();
        // When nothing is stale but something is tracked, no removal call is needed, so
        // registerFences runs at once with success true and an empty list, which leaves
        // trackedFences unchanged.
        if (staleFences.isEmpty() && trackedFences.size() > 0)
            registerFences(true, staleFences, newSites, location);
        else if (staleFences.size() == 99 || trackedFences.size() == 0 ||
                 application.dataStore.getConfiguration().configuration.getInt(
                         "locationRadius", 0) == 0)
        {
            // Removes all fences at once when the stale count equals the 99-site cap, when nothing
            // is remembered so there are no keys to remove by, or when locationRadius is 0, in
            // which case registerFences will add no fences either.
            Timber.d("Removing all fences using pending intent", new Object[0]);
            // Mode 0 marks the bulk removal for RemoveFencesCallback, which receives the same
            // stale list, newSites and location.
            geofencingClient.removeGeofences(pendingIntent).addOnCompleteListener(new RemoveFencesCallback(this, staleFences, newSites, location,
                                                                                       0));
        }
        else
        {
            // Otherwise each stale fence is removed by its siteKey, the request id that
            // registerFences gave it; mode 1 marks this path.
            Timber.d("Removing individual fences", new Object[0]);
            ArrayList requestIds = new ArrayList();
            Iterator iterator2 = staleFences.iterator();
            while (iterator2.hasNext())
            {
                GeofenceSite geofenceSite = (GeofenceSite) iterator2.next();
                requestIds.add(geofenceSite.siteKey);
            }
            geofencingClient.removeGeofences(requestIds).addOnCompleteListener(new RemoveFencesCallback(this, staleFences, newSites, location,
                                                                                    1));
        }
    }

    /**
     * Applies a removal result to trackedFences and then registers the fences still missing. On
     * success only the removed sites leave the list; on failure the list is cleared, so every site
     * in newSites counts as new and is added again.
     */
    public void registerFences(boolean success, ArrayList arrayList, HashSet newSites, Location location)
    {
        Timber.d("Removing geo fences result was success: %s", success);
        if (success)
            trackedFences.removeAll(arrayList);
        else
            trackedFences.clear();
        Timber.d("After removal, updated remembered geofence tracking list count: %s fences", trackedFences.size());
        // Drops already-tracked sites from newSites so that only unregistered sites are added: for
        // example, tracked {B,C} and newSites {B,C,D} leave {D}. This changes the caller's set,
        // the same set that is later handed to ActionDispatcher.
        Iterator iterator = trackedFences.iterator();
        while (iterator.hasNext())
        {
            GeofenceSite geofenceSiteToRemove = (GeofenceSite) iterator.next();
            newSites.remove(geofenceSiteToRemove);
        }
        Timber.d("Will be adding %s new fences (+1 refresh fence update)", newSites.size());
        PendingIntent pendingIntent = createPendingIntent();
        // A locationRadius of 0 or less skips the whole add block, including the refresh fence,
        // and falls through to the reset at the end.
        int geofenceRadiusConfig = application.dataStore.getConfiguration().configuration.getInt("locationRadius", 0);
        int fenceNumber = 0;
        if (geofenceRadiusConfig > 0)
        {
            ArrayList geofenceArrayList = new ArrayList();
            String geofenceRequestId = null;
            int radius;
            int statusCodeTrigger;
            int geofenceResponsivenessConf;
            Iterator iter = newSites.iterator();
            while (iter.hasNext())
            {
                GeofenceSite newSiteGeofence = (GeofenceSite) iter.next();

                // A site without a location cannot form a circular region, so it is skipped and
                // does not count toward the limit.
                if (newSiteGeofence.location == null)
                {
                    Timber.w("Location is null for site: %s",newSiteGeofence.name);
                    continue;
                }

                // Caps site fences at 100; any later site is passed over without a fence.
                if (fenceNumber < 100)
                {
                    try
                    {
                        // The per-site radius text wins over the configured default. With
                        // locationRadius 100: "250" gives 250, "0" gives 100, "abc" fails to parse
                        // and gives 100, and null gives 100.
                        if (newSiteGeofence.radiusText != null)
                        {
                            try
                            {
                                radius = Integer.parseInt(newSiteGeofence.radiusText);
                                if (radius == 0)
                                    radius = geofenceRadiusConfig;
                            }
                            catch (Exception e)
                            {
                                Timber.e(e, "Failed to parse radius string to int: %s", new Object[]{newSiteGeofence.radiusText});
                                radius = geofenceRadiusConfig;
                            }
                        }
                        else
                            radius = geofenceRadiusConfig;
                        String geofenceName =newSiteGeofence.name;
                        geofenceRequestId = newSiteGeofence.siteKey;
                        Geofence.Builder geofenceBuilder = new Geofence.Builder();
                        geofenceBuilder.setCircularRegion(newSiteGeofence.location.getLatitude(), newSiteGeofence.location.getLongitude(), radius);
                        // A null siteKey throws NullPointerException here, which the
                        // SecurityException handler below does not catch, so it leaves
                        // registerFences.
                        Preconditions.checkNotNull(geofenceRequestId, "Request ID can't be set to null");
                        geofenceBuilder.setRequestId(geofenceRequestId);

                        // Without a configured loitering delay the fence uses mask 3; with one, it
                        // uses mask 6 plus that delay. The initial trigger chosen further down
                        // follows the same setting.
                        statusCodeTrigger = 3;
                        int siteGeofenceLoiteringDelay = application.dataStore.getConfiguration().configuration.getInt("geofenceLoiteringDelay", 0);
                        if (siteGeofenceLoiteringDelay > 0)
                        {
                            geofenceBuilder.setTransitionTypes(6);
                            geofenceBuilder.setLoiteringDelay(siteGeofenceLoiteringDelay);
                        }
                        else
                            geofenceBuilder.setTransitionTypes(statusCodeTrigger);
                        geofenceBuilder.setExpirationDuration(-1L);

                        geofenceResponsivenessConf = application.dataStore.getConfiguration().configuration.getInt("geofenceNotificationResponsiveness", 0);
                        // Responsiveness is set only when it is configured above 0; otherwise the
                        // builder's default applies.
                        if (geofenceResponsivenessConf > 0)
                            geofenceBuilder.setNotificationResponsiveness(geofenceResponsivenessConf);

                        geofenceArrayList.add(geofenceBuilder.build());
                        // Incremented only after a fence is built, so fenceNumber counts site
                        // fences, both for the cap and for the log numbering.
                        ++fenceNumber;
                        String geofenceInfo = "";
                        if (newSiteGeofence.location != null)
                            geofenceInfo = newSiteGeofence.location.getLatitude() + "," + newSiteGeofence.location.getLongitude();

                        Timber.d("Adding fence %s (%s, %s, %s radius: %s)", new Object[]
                                {fenceNumber, geofenceName, geofenceRequestId,  geofenceInfo, radius});
                    }
                    catch (SecurityException e)
                    {
                        Timber.e(e, "Security exception when registering location fence", new Object[0]);
                    }
                }
            }
            // The refresh fence is centred on the location passed in, with a 10000 m radius and
            // the fixed refreshFenceId as its request id; geofenceRequestId is reused here only
            // for the log line.
            if (location != null)
                try
                {
                    geofenceRequestId = location.getLatitude() + "," + location.getLongitude();
                    Geofence.Builder geofenceRequestBuilder = new Geofence.Builder();
                    geofenceRequestBuilder.setCircularRegion(location.getLatitude(), location.getLongitude(), 10000.0f);
                    String refreshId = refreshFenceId;
                    Preconditions.checkNotNull(refreshId, "Request ID can't be set to null");
                    geofenceRequestBuilder.setRequestId(refreshId);
                    geofenceRequestBuilder.setTransitionTypes(2);
                    geofenceRequestBuilder.setExpirationDuration(-1L);
                    geofenceArrayList.add(geofenceRequestBuilder.build());
                    Timber.d("Adding fence %s (%s, %s, %s radius: %s)", new Object[]
                            {fenceNumber + 1, "refresh", geofenceRequestId, refreshId, 10000});
                }
                catch (SecurityException securityException)
                {
                    Timber.e(securityException, "Security exception when registering refresh location fence",
                                new Object[0]);
                }
            else
                Timber.w("Cannot register user fence as current location is null",
                         new Object[0]);

            try
            {
                Timber.d("Adding geofences now", new Object[0]);
                Timber.d("Geo responsiveness: %s loitering delay: %s",
                             new Object[]{application.dataStore.getConfiguration().configuration.getInt("geofenceNotificationResponsiveness",
                                                                                                                     0),
                                              application.dataStore.getConfiguration().configuration.getInt("geofenceLoiteringDelay", 0)});
                if (geofenceArrayList.size() > 0)
                {
                    // Initial trigger 4 goes with a loitering delay and 1 without one, matching
                    // the masks chosen per fence. The & 7 keeps the low three bits, which leaves
                    // both 4 and 1 unchanged.
                    statusCodeTrigger = 4;
                    if (application.dataStore.getConfiguration().configuration
                                       .getInt("geofenceLoiteringDelay", 0) <= 0)
                        statusCodeTrigger = 1;
                    GeofencingClient client = geofencingClient;
                    ArrayList geofencingRequestArray = new ArrayList();
                    // Copies the built fences into a fresh list, which is non-empty here because
                    // the size was checked above.
                    Iterator geofenceIter = geofenceArrayList.iterator();
                    while (geofenceIter.hasNext())
                    {
                        Geofence builtGeofence = (Geofence) geofenceIter.next();
                        geofencingRequestArray.add(builtGeofence);
                    }
                    Preconditions.checkArgument(!geofencingRequestArray.isEmpty(), "No geofence has been added to this request.");
                    GeofencingRequest geofencingRequest = new GeofencingRequest.Builder().setInitialTrigger(statusCodeTrigger & 7).addGeofences(new ArrayList(geofencingRequestArray)).build();

                    // newSites, which now holds only the sites just added, is what
                    // ActionDispatcher receives along with this manager.
                    client.addGeofences(geofencingRequest, pendingIntent)
                           .addOnCompleteListener((OnCompleteListener) new ActionDispatcher(22, this, newSites));
                    // The pass ends when this add completes: ActionDispatcher resets pendingSetupTime
                    // only after trackedFences holds the added sites, so that a pass from another
                    // search cannot meanwhile find nothing tracked and remove every fence.
                    return;
                }
            }
            catch (SecurityException securityException1)
            {
                // A SecurityException here falls through to the reset below, which ends the pass
                // with nothing added.
                Timber.e(securityException1, "Security exception", new Object[0]);
            }
        }

        Timber.d("Setupfences DONE", new Object[0]);
        // Reached on every path on which no add was requested.
        synchronized (lock)
        {
            pendingSetupTime = 0L;
        }
    }
}
