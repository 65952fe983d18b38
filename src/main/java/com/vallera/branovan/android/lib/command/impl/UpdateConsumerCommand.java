/*
 * Merges the non-null fields of a requested update into a new ConsumerResource built from the
 * logged-in consumer, refreshes its device details, sends it to the consumer endpoint and saves
 * the consumer the server returns. On success it sends an UpdateConsumerMessage with the saved
 * consumer. The failure callbacks send FAILED or FAILED_NO_CONNECTION with no consumer, and
 * onBranovanException adds the first parsed error text.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.content.Context;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResourceWrapper;
import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage.Type;
import com.vallera.branovan.android.sdk.model.Sex;

import response.ApiResponse;
import response.CommandError;
import logging.Log2;
import branovan.client.PlatformException;
import branovan.client.BranovanClient;
import branovan.support.BranovanUtils;
import request.RequestParams;
import holder.MultiTypeHolder;

import java.util.ArrayList;
import java.util.Map;

public final class UpdateConsumerCommand extends BaseCommand {

    public final Context context;
    public final BranovanClient branovanApi;

    /**
     * Partial update: a null field leaves the current value, while any non-null value, an empty
     * string included, is applied.
     */
    public final ConsumerResource consumerUpdate;

    public UpdateConsumerCommand(
        Context context,
        ConsumerResource consumerUpdate,
        BranovanClient branovanApi,
        CachingDatabaseHandler persistance) {
        
        super(persistance, true, true);

        this.branovanApi = branovanApi;
        this.consumerUpdate = consumerUpdate;
        this.context = context;
    }

    @Override
    public final Object execute()
        throws PlatformException {

        // Works on a new ConsumerResource built from the logged-in consumer; the update's fields
        // are laid over it below.
        ConsumerResource consumerResource =
            new ConsumerResource(super.consumer);

        String userName = consumerUpdate.getUserName();
        if (userName != null)
            consumerResource.setUserName(userName);

        String password = consumerUpdate.getPassword();
        if (password != null)
            consumerResource.setPassword(password);

        String firstName = consumerUpdate.getFirstName();
        if (firstName != null)
            consumerResource.setFirstName(firstName);

        String lastName = consumerUpdate.getLastName();
        if (lastName != null)
            consumerResource.setLastName(lastName);

        String email = consumerUpdate.getEmail();
        if (email != null)
            consumerResource.setEmail(email);

        String monthYearOfBirth = consumerUpdate.getMonthYearOfBirth();
        if (monthYearOfBirth != null)
            consumerResource.setMonthYearOfBirth(monthYearOfBirth);

        String dob = consumerUpdate.getDob();
        if (dob != null)
            consumerResource.setDob(dob);

        String phoneNumber = consumerUpdate.getPhoneNumber();
        if (phoneNumber != null)
            consumerResource.setPhoneNumber(phoneNumber);

        String postcode = consumerUpdate.getPostcode();
        if (postcode != null)
            consumerResource.setPostcode(postcode);

        Sex sex = consumerUpdate.getSex();
        if (sex != null)
            consumerResource.setSex(sex);

        // The attribute map is passed whole to setAttributes, not merged key by key here.
        Map<String, String> attributes = consumerUpdate.getAttributes();
        if (attributes != null)
            consumerResource.setAttributes(attributes);

        DeviceResource deviceResource = consumerResource.getDevice();

        // The device held by the merged consumer is refreshed from the context before the request.
        BranovanUtils.updateDeviceResource(deviceResource, context);

        CachingDatabaseHandler database = (CachingDatabaseHandler) consumerStorage;
        // The stored consumer is used for the request parameters, while the merged
        // consumerResource is sent as the payload.
        ConsumerResource currentConsumer = database.getConsumer();

        Log2.logger.info("Updating consumer...");

        StringBuilder builder = new StringBuilder();
        BranovanSdkConfiguration configuration = branovanApi.config;
        // The path template's {userKey} is filled at 519 from the merged consumer's user key.
        String uri = AuthorityHelpersKt.app(
            configuration, builder, "core/consumer/{userKey}");

        Log2.logger.info("Using uri:%s", uri);
        Log2.logger.info("User key:%s", consumerResource.getUserKey());

        RequestParams request = new RequestParams(
            currentConsumer,
            configuration.getChannelKey(),
            consumerResource,
            configuration.getWhitelabelVersion(),
            branovanApi.tokenProvider.getLocation(),
            5);
        // The response body is read as a ConsumerResourceWrapper, and the consumer is taken from
        // it below.
        MultiTypeHolder responseType = new MultiTypeHolder(ConsumerResourceWrapper.class);

        ApiResponse response = branovanApi.gateway.executeRequest(
            uri, 3, request, responseType, new Object[]{consumerResource.getUserKey()});

        // the response does not carry the password, so keep the one sent
        ((ConsumerResourceWrapper) response.body).getConsumer().setPassword(consumerResource.getPassword());
        // The saved consumer is the server's version with the password sent, which is the update's
        // password or else the one copied from the current consumer.
        consumerResource = ((ConsumerResourceWrapper) response.body).getConsumer();

        database.saveConsumer(consumerResource);

        sendMessage(
            new UpdateConsumerMessage(Type.SUCCESS, consumerResource));

        return consumerResource;
    }

    @Override
    public final void sendFailure() {

        sendMessage(
            new UpdateConsumerMessage(Type.FAILED, null));
    }

    @Override
    public final void onBranovanException(CommandError response) {

        BaseMessage message =
            new UpdateConsumerMessage(Type.FAILED, null);

        // Only the first parsed error becomes the message text; with no parsed errors the message
        // has no error text.
        ArrayList<ErrorResult> errorMessages = BaseCommand.parseErrors(response);

        if (errorMessages.size() != 0)
            message.errorMessage = errorMessages.get(0).message;
        
        sendMessageWithResponse(message, response);
    }

    @Override
    public final void onConnectionFailure() {

        sendMessage(
            new UpdateConsumerMessage(Type.FAILED_NO_CONNECTION, null));
    }
}
