/*
 * Submits a promotion code on behalf of the stored consumer and reports the result as a
 * PromotionCodeResultMessage that carries the code. execute wraps the code in a
 * PromotionCodeResource, fills the path template from that resource and sends SUCCESS once the
 * request returns. Errors come to onBranovanException, which for one status position turns parsed
 * error codes into a failure type and description. Lost connections and general failures each have
 * their own handler.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.PromotionCodeResource;
import com.vallera.branovan.android.lib.resource.core.PromotionCodeResultResource;
import com.vallera.branovan.android.lib.resource.util.Errors;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage;
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage.Type;
import branovan.client.HttpStatus;
import branovan.client.BranovanClient;
import request.RequestParams;
import response.ApiResponse;
import response.CommandError;
import holder.MultiTypeHolder;

import java.util.List;

public final class PromotionCodeCommand extends BaseCommand {

	public final BranovanClient session;
	public final String promotionCode;
	
	public PromotionCodeCommand(final CachingDatabaseHandler storage, final BranovanClient session, final String promotionCode) {
		super(storage, false, true);
		this.session = session;
		this.promotionCode = promotionCode;
	}

	@Override
	public final Object execute() {
		PromotionCodeResource promotionCodeResource = PromotionCodeResource.get(promotionCode);
		
		final BranovanSdkConfiguration config = session.config;
		final String resourceUri = AuthorityHelpersKt.app(config, new StringBuilder(),
				"core/promotion/code/{pomotionCode}");
		final RequestParams params = new RequestParams(consumer, config.getChannelKey(), promotionCodeResource,
				config.getWhitelabelVersion(), session.tokenProvider.getLocation(), 5);
		final MultiTypeHolder promoCodeResultHolder = new MultiTypeHolder(PromotionCodeResultResource.class);
		final ApiResponse apiResponse = session.gateway.executeRequest(resourceUri, 2, params, promoCodeResultHolder, promotionCodeResource.getPromotionCode());
		// The body is cast to PromotionCodeResultResource, but the message below carries no result
		// data, and SUCCESS is sent even when apiResponse is null.
		if (apiResponse != null) {
			PromotionCodeResultResource result = (PromotionCodeResultResource) apiResponse.body;
		}
		
		sendMessage(new PromotionCodeResultMessage(Type.SUCCESS, promotionCode, null));
		return null;
	}

	@Override
	public final void onConnectionFailure() {
		sendMessage(new PromotionCodeResultMessage(Type.FAILED_NO_CONNECTION, promotionCode, null));
	}

	@Override
	public final void sendFailure() {
		sendMessage(new PromotionCodeResultMessage(Type.FAILED, promotionCode, null));
	}

	@Override
	public final void onBranovanException(final CommandError info) {
		Type responseType = Type.FAILED;
		// The description starts as an empty string rather than null and is replaced only by
		// parsed errors in the matching status branch.
		String errorDescription = "";
		switch (((HttpStatus) info.status).ordinal()) {
		case 25:
			List<Errors.Error> errors = Errors.parse(info);
			// Each error overwrites both the type and the description, so the last error decides.
			// For example, codes [10, 20] give FAILED_ALREADY_ISSUED with the second error's
			// description, while an empty list leaves FAILED with the empty description.
			for (Errors.Error error: errors) {
				if (error.getCode() == 20) {
					responseType = Type.FAILED_ALREADY_ISSUED;
					errorDescription = error.getDescription();
				} else if (error.getCode() == 10) {
					responseType = Type.FAILED_INVALID_PROMO_CODE;
					errorDescription = error.getDescription();
				} else {
					responseType = Type.FAILED;
					errorDescription = error.getDescription();
				}
			}
			break;

		// Every other status position reports FAILED with the empty description.
		default:
			responseType = Type.FAILED;
		}
		sendMessage(new PromotionCodeResultMessage(responseType, promotionCode, errorDescription));
	}
}
