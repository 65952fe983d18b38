package com.vallera.branovan.android.lib.resource.core;

import java.io.Serializable;

/**
 * A channel that an offer, scheme or hero image is published to, known by its key (the key that
 * SearchResource.channelKeys and OfferResource.channelKeys list).
 */
public class ChannelResource implements Serializable {

    private String channelKey;

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }
}
