/*
 * Takes a location fix, stores it as the current location, and hands every site kept by
 * filterDisplayables, ordered against that fix, to startGeofenceMonitoring. It then counts down
 * the latch shared with its creator. Unlike DwellTimeListener, it holds the service and the
 * context strongly.
 */
package app.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.geofence.GeoFenceReceiverService;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public final class SiteRefreshListener implements LocationListener
{
    public final GeoFenceReceiverService service;
    public final Context context;
    /**
     * Counted down once for each non-null fix, even when the application is null; a null location
     * leaves it unchanged.
     */
    public final CountDownLatch latch;

    public SiteRefreshListener(Context context, GeoFenceReceiverService service, CountDownLatch countDownLatch)
    {
        this.service = service;
        this.context = context;
        this.latch = countDownLatch;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            Timber.d("Refreshing sites, got current fix: (%s,%s)", new Object[]{location.getLatitude(),
                    location.getLongitude()});
            WhiteLabelApplication application = (WhiteLabelApplication) context.getApplicationContext();
            if (application != null)
            {
                // The fix becomes the current location, around which setupFences arms the refresh fence.
                application.locationProvider.setLocation(location);
                // Unlike setupFences, this reads dataStore.getSites() and passes every filtered
                // site with no 99-site cap, ordered by sortByLocation against the new fix.
                ArrayList listArrayList = AppUtils.filterDisplayables(application.dataStore.getSites());
                AppUtils.sortByLocation(listArrayList, location);
                ArrayList siteArrayList = new ArrayList();
                Iterator listArrayListIter = listArrayList.iterator();
                // getSite2 unwraps each Displayable into the Site that startGeofenceMonitoring
                // takes.
                while (listArrayListIter.hasNext())
                    siteArrayList.add(((Displayable) listArrayListIter.next()).getSite2());

                application.startGeofenceMonitoring(siteArrayList);
            }
            latch.countDown();
        }
        else
            Timber.d("Ignoring null location", new Object[0]);
    }

    /**
     * The status and provider callbacks are left empty, since only fixes drive the refresh.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
