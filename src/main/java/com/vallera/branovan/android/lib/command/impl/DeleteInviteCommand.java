/*
 * Deletes an invite on the server for the logged-in consumer and reports it as a
 * DeleteInviteMessage. The path is filled with the channel key and the invite's token.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.DeleteInviteMessage;
import com.vallera.branovan.android.sdk.model.Invite;

import logging.Log2;
import branovan.client.BranovanClient;
import request.RequestParams;
import response.CommandError;

public final class DeleteInviteCommand extends BaseCommand {
    public final Invite invite;
    public final BranovanClient client;

    public DeleteInviteCommand(CachingDatabaseHandler consumerStorage, BranovanClient client, Invite invite) {
        super(consumerStorage, true, true);
        this.invite = invite;
        this.client = client;
    }

    @Override
    public final Object execute() {
        ConsumerResource consumer = this.consumer;

        Log2.logger.debug("Delete invite for user with name %s", invite.getName());
        BranovanSdkConfiguration config = this.client.config;
        String path = AuthorityHelpersKt.app(config, new StringBuilder(),
                "search/{channelKey}/invite/{inviteId}");
        Log2.logger.debug("Using uri:%s", path);
        RequestParams params = new RequestParams(consumer, config.getChannelKey(), null, config.getWhitelabelVersion(), this.client.tokenProvider.getLocation(), 5);
        // No response type is given and the result is not read. SUCCESS is sent whenever
        // executeRequest returns; anything it throws goes to call()'s error handling, and call()
        // then returns null instead of TRUE.
        this.client.gateway.executeRequest(path, 4, params, null, new Object[]{config.getChannelKey(), invite.getInviteToken()});

        sendMessage(new DeleteInviteMessage(DeleteInviteMessage.Type.SUCCESS, this.invite));
        return Boolean.TRUE;
    }

    @Override
    public final void sendFailure() {
        // Generic failures carry no invite. Server errors in onBranovanException do carry it.
        this.sendMessage(new DeleteInviteMessage(DeleteInviteMessage.Type.FAILED, null));
    }

    /**
     * A server error reports FAILED with the invite attached, plus the first parsed error text as
     * errorMessage.
     */
    @Override
    public final void onBranovanException(CommandError commandResponse) {
        this.sendMessageWithResponse(new DeleteInviteMessage(DeleteInviteMessage.Type.FAILED, this.invite), commandResponse);
    }
}
