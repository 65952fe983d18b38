/*
 * Issues one offer to the stored consumer's wallet and reports the outcome as an
 * IssueOfferMessage. execute delegates to issueOffer, which posts the offer key to the wallet
 * offer endpoint, adding the device location when there is one. When the response has a body,
 * issueOffer saves the returned wallet item through the caching database handler and then sends
 * SUCCESS. Error statuses reach onBranovanException, which maps them to failure types. For an
 * error with code 40 it may run the sync command once and call issueOffer again, and retryCount
 * limits each instance to one such retry.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import android.location.Location;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.lib.resource.util.Errors;
import com.vallera.branovan.android.lib.resource.util.WalletResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage.Type;
import branovan.client.HttpStatus;
import branovan.client.PlatformException;
import branovan.client.BranovanClient;
import consumer.LocationProvider;
import logging.Log;
import request.RequestParams;
import response.ApiResponse;
import response.CommandError;
import branovan.support.OfferDeliveryWrapper;
import holder.MultiTypeHolder;

import java.util.HashMap;
import java.util.List;

public final class IssueOfferCommand extends BaseCommand {

	public final String offerKey;
	public final BranovanClient session;
	public final LocationProvider locationProvider;
	public final SyncWithServerCommand retryTask;
	/**
	 * Starts at 0 and is raised to 1 before the sync command runs, so an error with code 40 on the
	 * retried issue reports FAILED_ALREADY_ISSUED instead of syncing and retrying a second time.
	 */
	public int retryCount;
	
	public IssueOfferCommand(final LocationProvider locationProvider, final String offerKey, final BranovanClient session,
			final CachingDatabaseHandler storage,
			final SyncWithServerCommand retryTask) {
		super(storage, true, true);
		this.offerKey = offerKey;
		this.session = session;
		this.locationProvider = locationProvider;
		this.retryTask = retryTask;
		this.retryCount = 0;
	}

	@Override
	public final Object execute() {
		return issueOffer();
	}

	@Override
	public final void sendFailure() {
		sendMessage(new IssueOfferMessage(IssueOfferMessage.Type.FAILED, null));
	}

	@Override
	public final void onConnectionFailure() {
		sendMessage(new IssueOfferMessage(IssueOfferMessage.Type.FAILED_NO_CONNECTION, null));
	}

	@Override
	public final void onBranovanException(final CommandError info) {
		Log.logger.info("Exception response info is:" + info);
		Type responseType = Type.FAILED;
		// The switch is on the constant's position within HttpStatus, not on a numeric status
		// code, so reordering that enum's constants changes which branch runs.
		switch (((HttpStatus) info.status).ordinal()) {
			case 25:
				Log.logger.info("Looking for errors now as conflict!");
				responseType = Type.FAILED;
				// Each parsed error is checked in order, and a later error can overwrite the type
				// set by an earlier one. For example, codes [40, 4109] with no retry taken end as
				// FAILED_ISSUANCE_LIMIT. An empty list leaves FAILED.
				List<Errors.Error> errors = Errors.parse(info);
				Log.logger.info("Errors after parse:" + errors);
				if (!errors.isEmpty()) {
					for (Errors.Error error: errors) {
						if (error.getCode() == 40) {
							responseType = Type.FAILED_ALREADY_ISSUED;
							// retry the issue once, after a successful sync with the server
							if (retryCount == 0 && retryTask != null) {
								retryCount++;
								try {
									// Only Boolean.TRUE from the sync leads to a second
									// issueOffer. FALSE or null leaves FAILED_ALREADY_ISSUED and
									// lets the loop go on to the final message, while an exception
									// from the sync sends that type with the original error info
									// at once.
									Boolean result = (Boolean) retryTask.call();
									if (Boolean.TRUE.equals(result)) {
										try {
											// Failures of the repeated issue are routed here. An
											// SSL error gives FAILED, an error with a status
											// re-enters this method (where retryCount now blocks
											// another retry), and anything else is reported as no
											// connection.
											issueOffer();
										} catch (PlatformException pe) {
											CommandError retryInfo = pe.responseInfo;
											if (pe.sslError) {
												sendFailure();
											} else if (retryInfo != null && retryInfo.status != null) {
												onBranovanException(retryInfo);
											} else {
												onConnectionFailure();
											}
										} catch (Exception e) {
											sendFailure();
										}
										// By this point the retry has already sent its own success
										// or failure message, so returning keeps the original
										// error from being reported a second time.
										return;
									}
								} catch (Exception e) {
									sendMessageWithResponse(new IssueOfferMessage(responseType, null), info);
									return;
								}
							}
						} else if (error.getCode() == 4109) {
							responseType = Type.FAILED_ISSUANCE_LIMIT;
						}
					}
				} 
				break;

			// Two different status positions map to the same FAILED_UNAUTHORIZED type.
			case 17:
			case 19:
				responseType = Type.FAILED_UNAUTHORIZED;
				break;
				
			case 20:
				responseType = Type.FAILED;
				break;
			
			default:
				// FAILED by default
				responseType = Type.FAILED;
		}
		sendMessageWithResponse(new IssueOfferMessage(responseType, null), info);
	}

	/**
	 * Runs the request synchronously through the session gateway. It returns the saved delivery on
	 * success, or null after sending FAILED with the response's error info, or with null info when
	 * there was no response at all. It is called from execute and again from the retry path in
	 * onBranovanException.
	 */
	public final OfferDeliveryResource issueOffer() {
			final OfferResource offer = new OfferResource();
			offer.setOfferKey(offerKey);
			// Location is optional. Without a fix, the offer carries only its key and no latitude
			// or longitude query parameters are added.
			final Location location = locationProvider.getLocation();
			if (location != null) {
				offer.setLatitude(location.getLatitude());
				offer.setLongitude(location.getLongitude());
			}
			final CachingDatabaseHandler dbWrapper = (CachingDatabaseHandler) consumerStorage;
			final ConsumerResource user = dbWrapper.getConsumer();
			// The query parameters come from a second location read, so they can differ from the
			// coordinates set on the offer if the provider's fix changes in between.
			final Location currentLocation = locationProvider.getLocation();
			final BranovanSdkConfiguration config = session.config;
			// The trailing arguments of executeRequest supply the channel key and then the offer
			// key, in the same order as the placeholders in this template.
			final String resourceUri = AuthorityHelpersKt.app(config, new StringBuilder(),
					"search/wallet/{channelKey}/offer/{offerKey}");
			Log.logger.info("Using issue offer uri:%s", resourceUri);
			final HashMap<String, String> locationParams = new HashMap<>();
			if (currentLocation != null) {
				locationParams.put("latitude", String.valueOf(currentLocation.getLatitude()));
				locationParams.put("longitude", String.valueOf(currentLocation.getLongitude()));
			}
			final RequestParams params = new RequestParams(user, config.getChannelKey(), locationParams,
					config.getWhitelabelVersion(), session.tokenProvider.getLocation(), 5);
			final ApiResponse apiResponse = session.gateway.executeRequest(resourceUri, 2, params,
					new MultiTypeHolder(WalletResource.class), config.getChannelKey(), offer.getOfferKey());
			Log.logger.info("Got wrapper:%s", apiResponse);
			if (apiResponse != null && apiResponse.body != null) {
				// The body is cast to WalletResource, matching the holder type given to the
				// request. The user key is copied from the stored consumer so the saved wallet
				// item belongs to that user, and the save happens before SUCCESS is sent.
				final OfferDeliveryResource offerDelivery = new OfferDeliveryResource((WalletResource) apiResponse.body);
				offerDelivery.setUserKey(user.getUserKey());
				dbWrapper.updateWalletItem(offerDelivery);
				final OfferDeliveryWrapper data = new OfferDeliveryWrapper(offerDelivery);
				sendMessage(new IssueOfferMessage(Type.SUCCESS, data));
				return offerDelivery;
			} 
		sendMessageWithResponse(new IssueOfferMessage(Type.FAILED, null), apiResponse != null ? apiResponse.info : null);
		return null;
	}
}
