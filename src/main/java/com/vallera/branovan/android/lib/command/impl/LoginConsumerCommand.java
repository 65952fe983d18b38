/*
 * Logs a consumer in either by creating it from a ConsumerResource or, when that is null, by
 * posting an access token to an OAuth or access-token endpoint chosen by the token's type. Both
 * paths first attach a device: a stored "tempdevice" wins, otherwise a new DeviceResource is
 * filled from the Context when none is set. A consumer returned by either path goes through
 * saveConsumer, and only a successful save yields SUCCESS. HTTP errors go to onBranovanException,
 * which maps status positions and error-map keys to message types and copies the first parsed
 * error message.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.content.Context;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.AccessTokenResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResourceWrapper;
import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.vallera.branovan.android.lib.resource.incentifi.LoginRegistrationErrorResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage.Type;
import com.vallera.branovan.android.sdk.model.AccessTokenType;
import branovan.client.HttpStatus;
import branovan.client.BranovanClient;
import storage.ConsumerStorage;
import logging.Log;
import request.RequestParams;
import response.CommandError;
import branovan.support.BranovanUtils;
import holder.MultiTypeHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Logs in by creating consumerResource, or by exchanging accessToken when that resource is null. The
 * result must be saved locally before SUCCESS is reported.
 */
public final class LoginConsumerCommand extends ConsumerAuthCommand {

	public LoginConsumerCommand(final Context context, final ConsumerResource consumerResource, final AccessTokenResource accessToken, final BranovanClient client, final ConsumerStorage storage) {
		super(context, consumerResource, accessToken, client, storage);
	}

	@Override
	public final Object execute() {
		ConsumerResource result = null;
		Type responseType = Type.FAILED;
		// The path depends only on consumerResource being non-null. In the else branch,
		// accessToken is dereferenced and so must be set.
		if (consumerResource != null) {
			Log.logger.info("Branovan login");
			// branovan login 
			// check if any temp device is stored
			DeviceResource tempDevice = (DeviceResource) ((CachingDatabaseHandler) consumerStorage).loadObject(DeviceResource.class, "tempdevice");
			// A stored temp device replaces any device already on the resource, while a new one is
			// built only when the resource has none. In both cases syncPush runs on the device
			// before it is attached.
			if (tempDevice != null) {
				BranovanUtils.syncPush(tempDevice);
				consumerResource.setDevice(tempDevice);
			} else if (consumerResource.getDevice() == null) {
				tempDevice = new DeviceResource();
				BranovanUtils.updateDeviceResource(tempDevice, context);
				BranovanUtils.syncPush(tempDevice);
				consumerResource.setDevice(tempDevice);
			}
			
			// A placeholder email is filled in when none is set, so createConsumer never receives
			// a null email.
			if (consumerResource.getEmail() == null) {
				consumerResource.setEmail("dummy-login-email@mail.example");
			}
			result = client.createConsumer(consumerResource);
		} else {
			Log.logger.info("Access token login");
			// access token login
			// check if any temp device is stored
			DeviceResource tempDevice = (DeviceResource) ((CachingDatabaseHandler) consumerStorage).loadObject(DeviceResource.class, "tempdevice");
			if (tempDevice != null) {
				BranovanUtils.syncPush(tempDevice);
				accessToken.setDevice(tempDevice);
			} else if (accessToken.getDevice() == null) {
				tempDevice = new DeviceResource();
				BranovanUtils.updateDeviceResource(tempDevice, context);
				BranovanUtils.syncPush(tempDevice);
				accessToken.setDevice(tempDevice);
			}
			BranovanSdkConfiguration config = client.config;
			Log.logger.info("Server url:%s", config.getServerUrl());
			// OAUTH selects the oauth endpoint. Any other value, null included, selects the
			// accesstoken endpoint.
			String resourceString = accessToken.getType() == AccessTokenType.OAUTH ?
					"core/channel/{channelKey}/consumer/oauth" : "core/channel/{channelKey}/consumer/accesstoken";
			final String resourceUri = AuthorityHelpersKt.app(config, new StringBuilder(), resourceString);
			final RequestParams params = new RequestParams(null, config.getChannelKey(), accessToken,
					config.getWhitelabelVersion(), client.tokenProvider.getLocation(), 5);
			final MultiTypeHolder consumerWrapperHolder = new MultiTypeHolder(ConsumerResourceWrapper.class);
			// A response without a body gives a null wrapper and therefore a null result, which
			// falls through to the failure message below.
			final ConsumerResourceWrapper consumerWrapper = (ConsumerResourceWrapper) client.gateway.executeRequest(resourceUri, 2, params, consumerWrapperHolder, config.getChannelKey()).body;
			result = consumerWrapper != null ? consumerWrapper.getConsumer() : null;
		}
		if (result != null) {
			Log.logger.info("Got user:" + result + " with username:" + result.getUserName());
			// storage consumer
			if (((CachingDatabaseHandler) consumerStorage).saveConsumer(result)) {
				Log.logger.info("User saved successfully");
			} else {
				Log.logger.warn("Could not save user in the database!");
				result = null;
			}
		}
		if (result != null) {
			Log.logger.info("Sending message login done");
			sendMessage(new LoginConsumerMessage(Type.SUCCESS, result));
		} else {
			Log.logger.info("Sending message login result:" + responseType);
			// responseType is still the FAILED set at the start, because nothing in execute
			// changes it.
			sendMessage(new LoginConsumerMessage(responseType, null));	
		}
		// remove temp device key
		final CachingDatabaseHandler cachingDatabaseHandler = (CachingDatabaseHandler) this.consumerStorage;
		// This cleanup runs after the message on both result paths. Storing null under the key
		// means the null checks at the start of a later login find no temp device.
		DeviceResource tempDevice = (DeviceResource) cachingDatabaseHandler.loadObject(DeviceResource.class, "tempdevice");
		if(tempDevice != null) {
			cachingDatabaseHandler.saveObject(null, "tempdevice");
		}
		return result;
	}

	@Override
	public final void sendFailure() {
		sendMessage(new LoginConsumerMessage(Type.FAILED, null));
	}

	@Override
	public final void onConnectionFailure() {
		sendMessage(new LoginConsumerMessage(Type.FAILED_NO_CONNECTION, null));
	}

	@Override
	public final void onBranovanException(final CommandError info) {
		Log.logger.info("Exception response info:" + info);
		// Every branch of the switch, default included, assigns a failure type, so the initial
		// SUCCESS is never sent from here.
		Type responseType = Type.SUCCESS;
		switch (((HttpStatus) info.status).ordinal()) {
			case 16:
				responseType = Type.FAILED;
				break;

			case 25:
				// The error map is keyed by strings. "10" is checked before "40", so when both are
				// present the result is FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED.
				LoginRegistrationErrorResource parsedInfo = getLoginRegistrationError(info);
				if (parsedInfo != null) {
					Map<String, String> errors = parsedInfo.getErrors();
					Log.logger.info("Errors map:" + errors);
					if (errors.containsKey("10")) {
						responseType = Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED;
					} else if (errors.containsKey("40")) {
						responseType = Type.FAILED_INVALID_ACCESS_TOKEN;
					} else {
						Log.logger.info("Cannot see recognized error code in errors map, falling back to standard error, map:" + errors);
						responseType = Type.FAILED;
					}
				} else {
					Log.logger.warn("Response resource failed parsing or no errors element!");
					responseType = Type.FAILED;
				}
				break;	
			
			case 17:
			case 19:
				responseType = Type.FAILED_INVALID_CREDENTIALS;
				break;
				
			case 20:
				responseType = Type.FAILED;
				break;
				
			default:
				Log.logger.info("Unhandled status code type:" + info.status);
				responseType = Type.FAILED;
		}
		BaseMessage message = new LoginConsumerMessage(responseType, null);
		// Only the first parsed error's message is copied; an empty list leaves errorMessage
		// unset.
		ArrayList<ErrorResult> errors = parseErrors(info);
		if (errors.size() != 0) {
			message.errorMessage = errors.get(0).message;
		}
		sendMessage(message);
	}
}
