/*
 * Registers the current consumer with the server and stores the returned record locally. execute
 * first makes sure the consumer carries a device, then posts it to the channel's consumer endpoint
 * through the client's gateway. It then fills in the username and password on the result and saves
 * it in the caching database. The outcome is reported as a RegisterConsumerMessage with SUCCESS or
 * FAILED. The other overrides send only a failure message, for a lost connection, a generic
 * failure or an error response from the server.
 */
package com.vallera.branovan.android.lib.command.impl;

import timber.log.Timber;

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
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;
import branovan.client.BranovanClient;
import holder.MultiTypeHolder;
import request.RequestParams;
import response.CommandError;
import storage.ConsumerStorage;
import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.Map;

public final class RegisterConsumerCommand extends ConsumerAuthCommand {

	public RegisterConsumerCommand(
			final Context pContext,
					final ConsumerResource pConsumer,
					final AccessTokenResource pAccessToken,
					final BranovanClient pApi,
					final ConsumerStorage pStorage) {
		super(pContext, pConsumer, pAccessToken, pApi, pStorage);
	}


	@Override
	public final Object execute() {
		// This value is never changed, so the failure message sent when saving fails always
		// carries FAILED.
		RegisterConsumerMessage.Type pResultType = RegisterConsumerMessage.Type.FAILED;
		// The cast needs consumerStorage to be a CachingDatabaseHandler; any other storage type
		// throws ClassCastException here.
		final CachingDatabaseHandler cachingDatabaseHandler = (CachingDatabaseHandler) this.consumerStorage;
		final DeviceResource tempDevice = (DeviceResource) cachingDatabaseHandler.loadObject(DeviceResource.class, "tempdevice");

		Timber.d("Temp consumer device exists", new Object[0]);

		ConsumerResource in = this.consumerResource;
		// A cached temp device takes precedence and replaces any device the consumer already has.
		// A device already on the consumer is kept. Only when neither exists is a new one built
		// from the context. Both new and temp devices go through syncPush before being attached.
		if (tempDevice != null) {
			BranovanUtils.syncPush(tempDevice);
			in.setDevice(tempDevice);
		} else if (in.getDevice() == null) {
			final DeviceResource device = new DeviceResource();
			BranovanUtils.updateDeviceResource(device, this.context);
			BranovanUtils.syncPush(device);
			in.setDevice(device);
		}

		final BranovanClient client = this.client;
		Timber.d("Registering in user...");
		Timber.d(in.toString());
		final BranovanSdkConfiguration config = client.config;
		Timber.d(config.getChannelKey());
		// The path keeps the {channelkey} placeholder; the channel key is supplied separately in
		// the argument array given to executeRequest below.
		final String uri = AuthorityHelpersKt.app(config, new StringBuilder(),
				"core/channel/{channelkey}/consumer/");
		Timber.d("Using uri:%s", uri);
		Timber.d("Using device:%s", in.getDevice());
		final RequestParams params = new RequestParams(null, null, in, config.getWhitelabelVersion(),
				client.tokenProvider.getLocation(), 5);
		final MultiTypeHolder responseType = new MultiTypeHolder(ConsumerResourceWrapper.class);
		// The body is cast to ConsumerResourceWrapper to match the response holder, and
		// getConsumer unwraps the registered consumer from it.
		ConsumerResource result = ((ConsumerResourceWrapper) client.gateway.executeRequest(uri, 2, params, responseType,
				new Object[]{config.getChannelKey()}).body).getConsumer();

		// A username missing from the response falls back to the one sent. The password is always
		// copied from the request, so the saved record holds the locally entered password.
		if (null == result.getUserName()) {
			result.setUserName(in.getUserName());
		}
		result.setPassword(in.getPassword());

		Timber.d("Got device:%s", result.getDevice());
		Timber.d("Got user:%s with username:%s",
				new Object[]{result, result.getUserName()});

		// If saving fails, result becomes null. The caller then gets null and a FAILED message
		// even though the server call returned a consumer.
		if (cachingDatabaseHandler.saveConsumer(result)) {
			Timber.d("User saved successfully", new Object[0]);
		} else {
			Timber.w("Could not save user in the database!", new Object[0]);
			result = null;
		}

		if (result != null) {
			Timber.d("Sending message login done", new Object[0]);
			sendMessage(new RegisterConsumerMessage(RegisterConsumerMessage.Type.SUCCESS, result));
		} else {
			Timber.d(new StringBuilder()
					.append("Sending message login result:")
					.append(pResultType).toString());
			sendMessage(new RegisterConsumerMessage(pResultType, null));
		}
		return result;
	}


	@Override
	public final void onConnectionFailure() {
		sendMessage(new RegisterConsumerMessage(RegisterConsumerMessage.Type.FAILED_NO_CONNECTION,
				null));
	}


	@Override
	public final void sendFailure() {
		sendMessage(new RegisterConsumerMessage(RegisterConsumerMessage.Type.FAILED,
				null));
	}


	@Override
	public final void onBranovanException(final CommandError pError) {
		// Every branch of the switch overwrites this starting value.
		RegisterConsumerMessage.Type resultType = RegisterConsumerMessage.Type.SUCCESS;
		switch (pError.status) {
			// On a conflict, the error map is checked for key "10" before key "50", so a map
			// containing both maps to the device ownership type. Any other map, or a body that
			// cannot be parsed, maps to FAILED_USER_EXISTS.
			case CONFLICT: {
				LoginRegistrationErrorResource errorRes = ConsumerAuthCommand.getLoginRegistrationError(pError);
				if (null != errorRes) {
					Map<String, String> errors = errorRes.getErrors();
					if (errors.containsKey("10")) {
						resultType = RegisterConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED;
					} else if (errors.containsKey("50")) {
						resultType = RegisterConsumerMessage.Type.FAILED_INVALID_PROMOTION_CODE;
					} else {
						Timber.d("Cannot see recognized error code in errors map, falling back to standard error, map:" + errors, new Object[0]);
						resultType = RegisterConsumerMessage.Type.FAILED_USER_EXISTS;
					}
				} else {
					Timber.w("Response resource failed parsing or no errors element!", new Object[0]);
					resultType = RegisterConsumerMessage.Type.FAILED_USER_EXISTS;
				}
				break;
			}
			// The listed statuses and the default both yield FAILED; the default only adds a debug
			// log.
			case INTERNAL_SERVER_ERROR:
			case PRECONDITION_FAILED:
			case NOT_FOUND:
		    case UNSUPPORTED_CLIENT_VERSION:
				resultType = RegisterConsumerMessage.Type.FAILED;
				break;
			default:
				Timber.d("Unhandled status code type", new Object[0]);
				resultType = RegisterConsumerMessage.Type.FAILED;
		}


		BaseMessage message = new RegisterConsumerMessage(resultType, null);

		// Only the first parsed error's text is attached; with no parsed errors, errorMessage is
		// left unset.
		ArrayList<ErrorResult> errorResults = BaseCommand.parseErrors(pError);
		if (errorResults.size() != 0) {
			message.errorMessage = ((ErrorResult) errorResults.get(0)).message;
		}
		sendMessage(message);
	}
}
