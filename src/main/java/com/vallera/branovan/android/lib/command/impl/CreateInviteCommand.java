/*
 * Creates an invite with a given name on the server for the logged-in consumer and reports it as a
 * CreateInviteMessage. The JSON body holds only the name, and the channel key fills the path's
 * placeholder. Server errors pass through sendMessageWithResponse, so the FAILED message also
 * carries the first parsed server error text.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.InviteResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.CreateInviteMessage;

import java.util.Collections;
import java.util.Map;

import logging.Log2;
import holder.MultiTypeHolder;
import branovan.client.BranovanClient;
import request.RequestParams;
import response.CommandError;

public final class CreateInviteCommand extends BaseCommand {
    public final BranovanClient client;
    public final String name;

    public CreateInviteCommand(CachingDatabaseHandler consumerStorage, BranovanClient client, String name) {
        super(consumerStorage, true, true);
        this.client = client;
        this.name = name;
    }

    @Override
    public final Object execute() {
        ConsumerResource consumer = this.consumer;

        Log2.logger.debug("Invite creation for user with name %s", this.name);
        BranovanSdkConfiguration config = client.config;
        String path = AuthorityHelpersKt.app(config, new StringBuilder(), "search/{channelKey}/invite");
        Log2.logger.debug("Using uri:%s", path);
        Map body = Collections.singletonMap("name", this.name);
        MultiTypeHolder typeHolder = new MultiTypeHolder(InviteResource.class);
        RequestParams params = new RequestParams(consumer, config.getChannelKey(), body, config.getWhitelabelVersion(), client.tokenProvider.getLocation(), 5);
        // Only the response body is read, and a null body counts as a failure. execute() returns a
        // Boolean for whether an invite came back.
        InviteResource invite = (InviteResource) client.gateway.executeRequest(path, 2, params, typeHolder, new Object[]{config.getChannelKey()}).body;

        if (invite != null) {
            this.sendMessage(new CreateInviteMessage(CreateInviteMessage.Type.SUCCESS, this.name, invite));
        } else {
            sendFailure();
        }

        return invite != null;
    }

    @Override
    public final void sendFailure() {
        this.sendMessage(new CreateInviteMessage(CreateInviteMessage.Type.FAILED, this.name, null));
    }

    /**
     * Example: an error body {"error":"Name taken"} makes parseErrors return one result, and its
     * text becomes the message's errorMessage.
     */
    @Override
    public final void onBranovanException(CommandError commandResponse) {
        this.sendMessageWithResponse(new CreateInviteMessage(CreateInviteMessage.Type.FAILED, this.name, null), commandResponse);
    }
}
