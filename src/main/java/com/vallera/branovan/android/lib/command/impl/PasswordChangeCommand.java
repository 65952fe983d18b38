/*
 * Sends either a password reset request or a password update, chosen by mode, and reports SUCCESS
 * once the request returns without throwing. Both branches build the resource with the session's
 * channel key, post it along with the current consumer, and pass no response holder, so no body is
 * read. Server errors reach onBranovanException, which always reports FAILED and attaches the
 * first parsed error message when there is one.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.resource.core.PasswordChangeResource;
import com.vallera.branovan.android.lib.resource.core.PasswordResetResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage;
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage.Type;
import branovan.client.BranovanClient;
import storage.ConsumerStorage;
import logging.Log;
import request.RequestParams;
import response.CommandError;

import java.util.ArrayList;

/**
 * Fields are public and set after construction. username, the passwords (or the reset token),
 * session and mode must be assigned before execution, and session must not be null.
 */
public final class PasswordChangeCommand extends BaseCommand {

	public String username;
	public String oldPassword;
	public String newPassword;
	/**
	 * Used only in the update branch, where it is passed to PasswordChangeResource together with
	 * the old and new passwords.
	 */
	public String token;
	public BranovanClient session;
	/**
	 * Only the value 1 selects the reset request; 0 and every other value run the update.
	 */
	public int mode;
	
	public PasswordChangeCommand(final ConsumerStorage storage, final boolean incremental, final boolean filtered) {
		super(storage, incremental, filtered);
	}

	@Override
	public final Object execute() {
		
		// mode 1 requests a reset link, any other mode updates the password
		if(mode == 1) {
			final PasswordResetResource resource = new PasswordResetResource(username, session.config.getChannelKey());
			Log.logger.info("password change get link");
			final BranovanSdkConfiguration config = session.config;
			final String resourceUri = AuthorityHelpersKt.app(config, new StringBuilder(), "core/passwordreset/request");
			Log.logger.info("Using uri:%s", resourceUri);
			final RequestParams params = new RequestParams(consumer, config.getChannelKey(), resource,
					config.getWhitelabelVersion(), session.tokenProvider.getLocation(), 5);
			// The response is ignored. SUCCESS below is sent after either branch as long as no
			// exception escapes executeRequest.
			session.gateway.executeRequest(resourceUri, 2, params, null, config.getChannelKey());
		} else {
			final PasswordChangeResource resource = new PasswordChangeResource(username, session.config.getChannelKey(), oldPassword, newPassword, token);
			Log.logger.info("password change with password");
			final BranovanSdkConfiguration config = session.config;
			final String resourceUri = AuthorityHelpersKt.app(config, new StringBuilder(), "core/passwordreset/update");
			Log.logger.info("Using uri:%s", resourceUri);
			final RequestParams params = new RequestParams(consumer, config.getChannelKey(), resource,
					config.getWhitelabelVersion(), session.tokenProvider.getLocation(), 5);
			session.gateway.executeRequest(resourceUri, 2, params, null, config.getChannelKey());
		}
		
		sendMessage(new PasswordChangeMessage(Type.SUCCESS));
		return null;
	}

	@Override
	public final void sendFailure() {
		sendMessage(new PasswordChangeMessage(Type.FAILED));
	}
	
	@Override
	public final void onBranovanException(final CommandError info) {
		Log.logger.info("Exception response info:" + info);
		// Every error status ends as FAILED, and only errorMessage varies with the parsed errors.
		Type responseType = Type.FAILED;
		BaseMessage message = new PasswordChangeMessage(responseType);
		ArrayList<ErrorResult> errors = parseErrors(info);
		if (errors.size() != 0) {
			message.errorMessage = errors.get(0).message;
		}
		sendMessage(message);
	}

}
