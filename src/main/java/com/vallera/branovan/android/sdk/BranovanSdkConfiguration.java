/*
 * Holds SDK settings (channel key, server URL, whitelabel version and a lifecycle-tracking flag)
 * that can only be created through the nested Builder, because the constructor is private. The
 * Builder normalises the URL and fills in the default server at build time.
 */
package com.vallera.branovan.android.sdk;

public class BranovanSdkConfiguration {

    private static final String DEFAULT_LIVE_SERVER_URL = "https://api.backend.example/";
    private boolean trackingLifecycleEvents;
    private String whitelabelVersion;

    private final String channelKey;
    private final String serverUrl;

    /**
     * The order is server URL then channel key, and the flag named useAudio is stored as
     * trackingLifecycleEvents; build passes its tracking flag in that position.
     */
    private BranovanSdkConfiguration(final String serverUrl, final String channelKey, final boolean useAudio, final String whitelabelVersion) {
        this.channelKey = channelKey;
        this.serverUrl = serverUrl;
        this.trackingLifecycleEvents = useAudio;
        this.whitelabelVersion = whitelabelVersion;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getWhitelabelVersion() {
        return whitelabelVersion;
    }

    public boolean isTrackingLifecycleEvents() {
        return trackingLifecycleEvents;
    }

    @Override
    public String toString() {
        return "BranovanSdkConfiguration: {"
                + "channelKey: " + channelKey
                + ", serverUrl: " + serverUrl
                + " wlVersion: " + whitelabelVersion
                + ", lifecycle tracking: " + trackingLifecycleEvents
                + "}";
    }

    public static class Builder {

        private boolean trackingLifecycleEvents;
        private String whitelabelVersion;

        private String channelKey;
        private String serverUrl;

        public Builder() {
            // Lifecycle tracking stays on unless setTracksLifecycleEvents(false) is called.
            trackingLifecycleEvents = true;
        }

        public Builder setChannelKey(final String channelKey) {
            this.channelKey = channelKey;
            return this;
        }

        /**
         * Makes the stored URL end with a slash, so "base" is stored as "base/" and "base/" is
         * kept unchanged. A null argument throws NullPointerException from endsWith.
         */
        public Builder setServerUrl(final String serverUrl) {
            if (serverUrl.endsWith("/")) {
                this.serverUrl = serverUrl;
            }
            else {
                this.serverUrl = serverUrl + "/";
            }

            return this;
        }

        public Builder setTracksLifecycleEvents(final boolean enabled) {
            this.trackingLifecycleEvents = enabled;
            return this;
        }

        public Builder setWhitelabelVersion(final String whitelabelVersion) {
            this.whitelabelVersion = whitelabelVersion;
            return this;
        }

        public BranovanSdkConfiguration build() {
            // The default is applied only when no URL was set, and it is written back into the
            // builder, so later builds reuse it. The channel key and whitelabel version may still
            // be null.
            if (serverUrl == null) {
                serverUrl = DEFAULT_LIVE_SERVER_URL;
            }
            return new BranovanSdkConfiguration(serverUrl, channelKey, trackingLifecycleEvents, whitelabelVersion);
        }
    }
}
