/*
 * Defines the dwell-time report as text getters and a Builder whose chained setters write straight
 * into one DwellTimeResource; build hands that resource back as the DwellTime.
 */
package com.vallera.branovan.android.sdk.model;

import com.vallera.branovan.android.lib.resource.core.DwellTimeResource;

/**
 * A beacon or geofence event to report: ENTRY or EXIT, with the minutes spent inside for an exit.
 */
public interface DwellTime {

    String getUuid();

    String getMajor();

    String getMinor();

    String getSiteKey();

    String getEventType();

    /**
     * Minutes come back as a String; a caller building an ENTRY report sets it to empty text.
     */
    String getMinutes();

    /**
     * Fills one DwellTimeResource; build returns that same object.
     */
    class Builder {
        /**
         * Because build returns this object itself, a setter called after build changes the
         * DwellTime already handed out, and a reused Builder yields the same instance.
         */
        private final DwellTimeResource resource = new DwellTimeResource();

        public Builder setUuid(final String uuid) {
            resource.setUuid(uuid);
            return this;
        }

        public Builder setMajor(final String major) {
            resource.setMajor(major);
            return this;
        }

        public Builder setMinor(final String minor) {
            resource.setMinor(minor);
            return this;
        }

        public Builder setSiteKey(final String siteKey) {
            resource.setSiteKey(siteKey);
            return this;
        }

        public Builder setEventType(final String eventType) {
            resource.setEventType(eventType);
            return this;
        }

        public Builder setMinutes(final String minutes) {
            resource.setMinutes(minutes);
            return this;
        }

        public DwellTime build() {
            return resource;
        }
    }
}
