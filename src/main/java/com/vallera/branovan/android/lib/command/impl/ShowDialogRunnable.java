/*
 * Sends one consumer verification request and reports the outcome as a VerifyConsumerMessage. The
 * value of mode indexes two matching tables: RESOURCE_TYPES gives the type put into the request
 * body, and VERIFICATION_TYPES gives the type named in every message this command sends. execute
 * builds the request from client.config and the consumer field and runs it, then sends SUCCESS.
 * sendFailure and onBranovanException send FAILED with the same verification type, and the second
 * also passes on the error.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.VerifyUserResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;

import branovan.client.BranovanClient;
import logging.Log2;
import request.RequestParams;
import response.CommandError;

/**
 * The consumer verification command of BranovanSdkImpl.verifyConsumer, one class for three modes:
 * 1 sends a code to the e-mail address in value, 2 sends one by SMS to the phone number in value
 * (with its country code), 3 confirms the received code, value being that token.
 */
public final class ShowDialogRunnable extends BaseCommand {
    /**
     * Slot 0 fills the place so that modes 1 to 3 index the tables directly; a mode outside 0 to 3
     * throws ArrayIndexOutOfBoundsException in execute and in both failure methods.
     */
    private static final String[] RESOURCE_TYPES = {null, VerifyUserResource.EMAIL, VerifyUserResource.SMS, VerifyUserResource.CONFIRM};
    private static final ConsumerVerification.Type[] VERIFICATION_TYPES = {ConsumerVerification.Type.UNKNOWN,
            ConsumerVerification.Type.EMAIL, ConsumerVerification.Type.PHONE_NUMBER, ConsumerVerification.Type.COMPLETE};

    public final int mode;
    public final BranovanClient client;
    public final String value;
    public final String countryCode;

    public ShowDialogRunnable(final CachingDatabaseHandler storage, final int mode, final BranovanClient client,
                              final String value, final String countryCode) {
        super(storage, true, true);
        this.mode = mode;
        this.client = client;
        this.value = value;
        this.countryCode = countryCode;
    }

    @Override
    public Object execute() {
        final VerifyUserResource resource = new VerifyUserResource(RESOURCE_TYPES[mode], value, countryCode);
        final BranovanSdkConfiguration config = client.config;
        // The path keeps its {userKey} placeholder, and the consumer's user key is handed to
        // executeRequest on its own as the last argument.
        final String uri = AuthorityHelpersKt.app(config, new StringBuilder(), "core/consumer/{userKey}/verify");
        Log2.logger.debug("Verifying consumer (%s) using uri:%s", resource.getType(), uri);
        final RequestParams params = new RequestParams(consumer, config.getChannelKey(), resource,
                config.getWhitelabelVersion(), client.tokenProvider.getLocation(), 5);
        // Only a thrown error fails the verification; the answer's body is not read.
        client.gateway.executeRequest(uri, 2, params, null, consumer.getUserKey());
        // Sent only when executeRequest returned without throwing; for example, mode 2 reports
        // SUCCESS with PHONE_NUMBER.
        sendMessage(new VerifyConsumerMessage(VerifyConsumerMessage.Type.SUCCESS, VERIFICATION_TYPES[mode]));
        return Boolean.TRUE;
    }

    @Override
    public void sendFailure() {
        sendMessage(new VerifyConsumerMessage(VerifyConsumerMessage.Type.FAILED, VERIFICATION_TYPES[mode]));
    }

    @Override
    public void onBranovanException(final CommandError error) {
        // Unlike sendFailure, this also carries the server's CommandError, so receivers can show
        // why verification failed.
        sendMessageWithResponse(new VerifyConsumerMessage(VerifyConsumerMessage.Type.FAILED, VERIFICATION_TYPES[mode]), error);
    }
}
