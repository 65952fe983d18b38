/*
 * Describes one site fence, built from a Site plus the app configuration. Its equality decides
 * which fences GeofenceManager treats as unchanged, stale or new.
 */
package app.geofence;

import android.location.Location;

import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings;
import com.vallera.branovan.android.sdk.model.Site;

import java.math.BigDecimal;
import java.util.Arrays;

public final class GeofenceSite
{
    /**
     * Becomes the Play services request id, so removing a fence by id only works when this key
     * matches the one used when the fence was added.
     */
    public String   siteKey;
    public Location location;
    /**
     * The raw per-site radius, parsed in GeofenceManager.registerFences; radius holds the
     * configured default instead.
     */
    public String   radiusText;
    public int      radius;
    public int      loiteringDelay;
    public int      responsiveness;
    public String   name;

    /**
     * Copies the site's key, radius text, location and name, and reads radius, loitering delay and
     * responsiveness from the configuration with 0 as the default.
     */
    public static GeofenceSite fromSite(Site site, AppSettings appSettings)
    {
        GeofenceSite geofenceSite = new GeofenceSite();

        geofenceSite.siteKey = site.getSiteKey();
        geofenceSite.radius = appSettings.configuration.getInt("locationRadius", 0);
        geofenceSite.radiusText = site.getLocationRadius();
        geofenceSite.loiteringDelay = appSettings.configuration.getInt("geofenceLoiteringDelay", 0);
        geofenceSite.responsiveness = appSettings.configuration.getInt("geofenceNotificationResponsiveness", 0);
        geofenceSite.location = site.getLocation();
        geofenceSite.name = site.getName();

        return geofenceSite;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        boolean equally = false;
        if (o != null && GeofenceSite.class == o.getClass())
        {
            GeofenceSite that = (GeofenceSite) o;

            boolean fieldsEqual = radius == that.radius &&
                                  loiteringDelay == that.loiteringDelay &&
                                  responsiveness == that.responsiveness &&
                                  (siteKey != null ? siteKey.equals(that.siteKey) : that.siteKey == null) &&
                                  (radiusText != null ? radiusText.equals(that.radiusText) : that.radiusText == null) &&
                                  (name != null ? name.equals(that.name) : that.name == null);

            // sites without a location on either side never compare equal
            if (location != null && that.location != null)
            {
                // Latitude and longitude must match exactly, with no tolerance, so a site moved by
                // any amount counts as a different fence. BigDecimal.valueOf throws
                // NumberFormatException for a NaN or infinite coordinate.
                equally = fieldsEqual;
                if (BigDecimal.valueOf(location.getLatitude())
                              .compareTo(BigDecimal.valueOf(that.location.getLatitude())) != 0)
                    equally = false;
                else if (BigDecimal.valueOf(location.getLongitude())
                                   .compareTo(BigDecimal.valueOf(that.location.getLongitude())) != 0)
                    equally = false;
            }
        }

        return equally;
    }

    @Override
    public int hashCode()
    {
        // Includes the coordinates only when a location exists, in line with equals, so sites that
        // compare equal also share a hash.
        if (location != null)
            return Arrays.hashCode(new Object[]{radius, siteKey, radiusText, loiteringDelay, responsiveness, name,
                                                location.getLatitude(), location.getLongitude()});
        else
            return Arrays.hashCode(new Object[]{radius, siteKey, radiusText, loiteringDelay, responsiveness, name});
    }

    @Override
    public String toString()
    {
        String locationStr = "";
        if (location != null)
            locationStr = location.getLatitude() + "," + location.getLongitude();

        // Used in GeofenceManager's log lines; the location part is empty when there is no
        // location.
        return "GeofenceSite, name: " + name + " key: " + siteKey + " location: " + locationStr;
    }
}
