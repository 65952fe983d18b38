package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.DwellTime;

/**
 * Body of a dwell time report: the beacon or geofence sighting (with the consumer, or device, that
 * made it), the event, the minutes spent and the push token the server may answer through.
 */
public class DwellTimeResource extends BeaconResource implements DwellTime {
    private String eventType;
    private String minutes;
    private String pushToken;

    public static DwellTimeResource get(final DwellTime dwellTime) {
        final DwellTimeResource resource = new DwellTimeResource();
        resource.setUuid(dwellTime.getUuid());
        resource.setMajor(dwellTime.getMajor());
        resource.setMinor(dwellTime.getMinor());
        resource.setSiteKey(dwellTime.getSiteKey());
        resource.setEventType(dwellTime.getEventType());
        resource.setMinutes(dwellTime.getMinutes());
        return resource;
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    public void setEventType(final String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(final String minutes) {
        this.minutes = minutes;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(final String pushToken) {
        this.pushToken = pushToken;
    }
}
