/*
 * Reports a beacon dwell time to the server and turns the reply into a BeaconResource. execute
 * converts the DwellTime into a resource, tags it with the consumer (or the device id when no
 * consumer is set) and the device push token, and sends it. On an OK reply it copies the beacon
 * identity fields back onto the returned beacon. Only success sends a message from execute;
 * sendFailure covers the FAILED case.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.content.Context;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.BeaconResource;
import com.vallera.branovan.android.lib.resource.core.BeaconResourceWrapper;
import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.vallera.branovan.android.lib.resource.core.DwellTimeResource;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.model.DwellTime;

import response.ApiResponse;
import holder.MultiTypeHolder;
import branovan.client.HttpStatus;
import branovan.client.BranovanClient;
import request.RequestParams;
import branovan.support.BranovanUtils;

/**
 * Provides a dwell time command.
 *
 *
 */
public final class DwellTimeBeaconCommand extends BaseCommand {

    public final BranovanClient sdk;

    public final DwellTime dwellTime;

    /**
     * Needed only to read the Android id when no consumer is set.
     */
    public final Context context;

    public DwellTimeBeaconCommand(final Context context, final CachingDatabaseHandler storage,
            final BranovanClient sdk, final DwellTime dwellTime) {

        super(storage, false, true);
        this.sdk = sdk;
        this.dwellTime = dwellTime;
        this.context = context;
    }

    @Override
    public final void sendFailure() {

        sendMessage(new DwellTimeMessage(DwellTimeMessage.Type.FAILED, null));
    }

    @Override
    public final Object execute() {

        DwellTimeResource resource = DwellTimeResource.get(dwellTime);
        if (consumer != null) {
            resource.setUsername(consumer.getUserName());
            resource.setConsumerKey(consumer.getUserKey());
        } else {
            // Without a consumer the username stays unset, and the device's Android id serves as
            // the consumer key.
            resource.setConsumerKey(BranovanUtils.getAndroidId(context));
        }

        // A fresh DeviceResource is filled by syncPush only so its push token can be read for the
        // request.
        DeviceResource device = new DeviceResource();
        BranovanUtils.syncPush(device);
        resource.setPushToken(device.getPushToken());

        // Request method code 2
        ApiResponse response =
                sdk.gateway.executeRequest(AuthorityHelpersKt.app(sdk.config,
                        new StringBuilder(), "core/channel/{channelKey}/ibeacon"),
                        2,
                        new RequestParams(consumer, sdk.config.getChannelKey(), resource,
                                sdk.config.getWhitelabelVersion(), sdk.tokenProvider.getLocation(), 5),
                        new MultiTypeHolder(BeaconResourceWrapper.class),
                        sdk.config.getChannelKey());

        BeaconResource result = null;
        // Both an OK status and a non-null body are required; any other status or an empty body
        // leaves result null.
        if ((HttpStatus) response.info.status == HttpStatus.OK && response.body != null) {

            result = ((BeaconResourceWrapper) response.body).getBeacon();
            // The server's beacon gets uuid, major, minor and site key copied from the request
            // resource, so the caller sees the identity it reported.
            result.setUuid(resource.getUuid());
            result.setMajor(resource.getMajor());
            result.setMinor(resource.getMinor());
            result.setSiteKey(resource.getSiteKey());
        }

        // A null result sends no message here and is returned as null.
        if (result != null) {
            sendMessage(new DwellTimeMessage(DwellTimeMessage.Type.SUCCESS, result));
        }

        return result;
    }
}
