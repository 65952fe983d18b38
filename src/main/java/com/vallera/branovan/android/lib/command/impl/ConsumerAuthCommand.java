/*
 * Shared base for commands that work with a given consumer resource, access token, client and
 * context. These commands run without a logged-in consumer and never load one from storage. It
 * also decodes a server error body into a LoginRegistrationErrorResource.
 */
package com.vallera.branovan.android.lib.command.impl;

import android.content.Context;

import com.vallera.branovan.android.lib.resource.core.AccessTokenResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.incentifi.LoginRegistrationErrorResource;

import com.fasterxml.jackson.databind.ObjectMapper;
import logging.Log2;
import branovan.client.BranovanClient;
import response.CommandError;
import storage.ConsumerStorage;
import branovan.support.BranovanUtils;

public abstract class ConsumerAuthCommand extends BaseCommand {
    public final BranovanClient client;
    public final AccessTokenResource accessToken;
    public final ConsumerResource consumerResource;
    public final Context context;

    public ConsumerAuthCommand(Context context, ConsumerResource consumerResource, AccessTokenResource accessToken, BranovanClient client,
                               ConsumerStorage consumerStorage) {
        super(consumerStorage, false, false);
        this.consumerResource = consumerResource;
        this.accessToken = accessToken;
        this.client = client;
        this.context = context;
    }

    /**
     * Parses the body only when the error's runtime class is exactly CommandError, since only then
     * is CommandError assignable to it. Subclasses, a null body or unparsable JSON all return
     * null; unparsable JSON also logs an error.
     */
    public static LoginRegistrationErrorResource getLoginRegistrationError(CommandError commandError) {
        if(commandError.getClass().isAssignableFrom(CommandError.class)) {
            byte[] body = (byte[]) commandError.body;
            if(null != body) {
                ObjectMapper mapper = BranovanUtils.getObjectMapper();
                try {
                    LoginRegistrationErrorResource error = (LoginRegistrationErrorResource) mapper.readValue(body, LoginRegistrationErrorResource.class);
                    return error;
                } catch(Exception exc) {
                    Log2.logger.error(exc, "Failed to parse error response");
                }
            }
        }
        return null;
    }

}
