/*
 * Asks the server about a seen beacon for the current consumer, or for the device when no one is
 * logged in, and reports the answer as a CheckBeaconMessage. It runs without a login but loads the
 * stored consumer when there is one. A success carries the server's beacon with the request's
 * identifiers copied back. Failures carry the beacon that was passed in, with a separate type for
 * lost connections.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.content.Context;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.BeaconResource;
import com.vallera.branovan.android.lib.resource.core.BeaconResourceWrapper;
import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.vallera.branovan.android.sdk.message.CheckBeaconMessage;
import com.vallera.branovan.android.sdk.model.Beacon;

import logging.Log2;
import holder.MultiTypeHolder;
import branovan.client.HttpStatus;
import branovan.client.BranovanClient;
import request.RequestParams;
import response.ApiResponse;
import branovan.support.BranovanUtils;

public final class CheckBeaconCommand extends BaseCommand {

    public final BranovanClient client;
    public final Beacon beacon;
    public final Context context;

    public CheckBeaconCommand(Context context, CachingDatabaseHandler consumerStorage, BranovanClient client, Beacon beacon) {
        super(consumerStorage, false, true);
        this.client = client;
        this.beacon = beacon;
        this.context = context;
    }

    @Override
    public final Object execute() {
        Log2.logger.debug("Excecuting check beacon now!");
        BeaconResource beaconResource = BeaconResource.get(this.beacon);

        // Without a consumer, the Android ID from the context is sent as the consumer key and no
        // username is set here.
        if(this.consumer != null) {
            beaconResource.setUsername(this.consumer.getUserName());
            beaconResource.setConsumerKey(this.consumer.getUserKey());
        } else {
            beaconResource.setConsumerKey(BranovanUtils.getAndroidId(context));
        }

        // The push token is read from a fresh DeviceResource after syncPush has filled it; a null
        // token is sent as an empty string.
        DeviceResource deviceResource = new DeviceResource();
        BranovanUtils.syncPush(deviceResource);
        String pushToken = deviceResource.getPushToken();

        RequestParams params = new RequestParams(this.consumer, this.client.config.getChannelKey(), null,
                this.client.config.getWhitelabelVersion(), this.client.tokenProvider.getLocation(), 5);
        String path = AuthorityHelpersKt.app(this.client.config, new StringBuilder(),
                "core/channel/{channelkey}/ibeacon?uuid={beaconUuid}&major={beaconMajor}&minor={beaconMinor}&username={username}&consumerKey={consumerKey}&pushToken={pushToken}&siteKey={siteKey}");
        Beacon result = null;
        BeaconResource resource;

        // Values are in the same order as the eight placeholders in the path template, and null
        // fields become empty strings.
        Object [] objectList = new Object[8];
        objectList[0] = this.client.config.getChannelKey();
        objectList[1] = beaconResource.getUuid() != null ? beaconResource.getUuid() : "";
        objectList[2] = beaconResource.getMajor() != null ? beaconResource.getMajor() : "";
        objectList[3] = beaconResource.getMinor() != null ? beaconResource.getMinor() : "";
        objectList[4] = beaconResource.getUsername() != null ? beaconResource.getUsername() : "";
        objectList[5] = beaconResource.getConsumerKey() !=null ? beaconResource.getConsumerKey() : "";
        objectList[6] = pushToken != null ? pushToken : "";
        objectList[7] = beaconResource.getSiteKey() !=null ? beaconResource.getSiteKey() : "";

        ApiResponse response = this.client.gateway.executeRequest(path, 1, params, new MultiTypeHolder(BeaconResourceWrapper.class), objectList);

        // Only an OK status with a body counts. The returned beacon then gets the uuid, major,
        // minor and site key that were sent, so the result carries the request's values rather
        // than the server's.
        if(null != response.info.status && response.info.status == HttpStatus.OK && null != response.body) {
            resource = ((BeaconResourceWrapper)response.body).getBeacon();
            resource.setUuid((String)objectList[1]);
            resource.setMajor((String)objectList[2]);
            resource.setMinor((String)objectList[3]);
            resource.setSiteKey((String)objectList[7]);
            result = resource;
        }

        if(result != null) {
            sendMessage(new CheckBeaconMessage(CheckBeaconMessage.Type.SUCCESS, result));
        } else {
            Log2.logger.debug("Check beacon failed!");
            sendFailure();
        }

        return result;
    }

    /**
     * A lost connection reports FAILED_NO_CONNECTION. Server errors have no override here and end
     * in sendFailure's FAILED through the base handler.
     */
    @Override
    public final void onConnectionFailure() {
        sendMessage(new CheckBeaconMessage(CheckBeaconMessage.Type.FAILED_NO_CONNECTION, beacon));
    }

    @Override
    public final void sendFailure() {
        sendMessage(new CheckBeaconMessage(CheckBeaconMessage.Type.FAILED, beacon));
    }
}
