/*
 * Answers each location request by asking the SDK's own location provider at that moment, so no
 * location is stored here.
 */
package consumer;

import android.location.Location;

public final class LocationProvider {

    public final BranovanSdkImpl service;

    public LocationProvider(BranovanSdkImpl branovanSdkImpl) {
        this.service = branovanSdkImpl;
    }

    public final Location getLocation() {
        return BranovanSdkImpl.getLocationProvider(service).getLocation();
    }
}
