/*
 * Receives location fixes, logs the coordinates next to the application's previous location, and
 * passes each non-null fix to the application's onLocationUpdate; a null fix is only logged.
 */
package app.config;

import android.location.Location;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;

import logging.Log2;

public final class LocationHandler {
    public final WhiteLabelApplication app;

    public LocationHandler(WhiteLabelApplication application) {
        super();
        this.app = application;
    }

    public final void handleLocation(Location loc) {
        String text;
        int ignored = WhiteLabelApplication.ZERO;
        if(loc != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("Got location: (");
            builder.append(loc.getLatitude());
            builder.append(",");
            builder.append(loc.getLongitude());
            text = "Executing search as location was updated, last used: ";
            builder.append(")");
            Log2.logger.debug(builder.toString());
            // getLastLocation is read before onLocationUpdate runs, so this log shows the previous
            // location beside the new one.
            Log2.logger.debug(text + this.app.getLastLocation() + " new: " + loc);
            this.app.onLocationUpdate(loc);
            return;
        }

        text = "Ignoring null location";
        Log2.logger.debug(text);
    }
}
