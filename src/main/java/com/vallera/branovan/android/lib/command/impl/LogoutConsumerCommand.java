/*
 * Logs out the stored consumer. With no consumer it reports SUCCESS immediately. Otherwise it runs
 * the sync command when one was given and clears all local data only if that returns TRUE. The
 * return value is FALSE only when that sync fails.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage.Type;
import logging.Log;

public final class LogoutConsumerCommand extends BaseCommand {

	public final SyncWithServerCommand logoutTask;
	
	public LogoutConsumerCommand(final SyncWithServerCommand logoutTask, final CachingDatabaseHandler storage) {
		super(storage, false, false);
		this.logoutTask = logoutTask;
	}

	@Override
	public final Object execute() {
		Boolean result = Boolean.TRUE;
		final CachingDatabaseHandler dbWrapper = (CachingDatabaseHandler) consumerStorage;
		final ConsumerResource user = dbWrapper.getConsumer();
		if (user == null) {
		// no actions needed, user is not even logged in
			Log.logger.info("user is null, so no logout needed");
			sendMessage(new LogoutConsumerMessage(Type.SUCCESS));
		} else {
			// user is present so user must be logged in
			Boolean syncResult = result;
			// Without a logoutTask the sync counts as successful, so local data is cleared with no
			// server call. A null result from call is treated as a failure.
			if (logoutTask != null) {
				Log.logger.info("Logging out user / waiting for sync");
				syncResult = (Boolean) logoutTask.call();
				if (syncResult == null) { syncResult = Boolean.FALSE; } 
			}
			Log.logger.info("Sync response:" + syncResult);
			if (syncResult) {
				dbWrapper.clearAll();
				Log.logger.info("Clear all success:true");
				sendMessage(new LogoutConsumerMessage(Type.SUCCESS));
			} else {
				// On failure, local data is kept, so the consumer stays stored and a later logout
				// can try again.
				result = Boolean.FALSE;
				sendMessage(new LogoutConsumerMessage(Type.FAILED));
			}
		}
		return result;
	}
	
	@Override
	public final void sendFailure() {
		sendMessage(new LogoutConsumerMessage(Type.FAILED));
	}
}
