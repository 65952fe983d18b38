/*
 * Reports the consumer already held by BaseCommand as a SUCCESS message and returns it, with no
 * server request; sendFailure reports FAILED with no consumer.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.vallera.branovan.android.sdk.message.LoadConsumerMessage;
import com.vallera.branovan.android.sdk.message.LoadConsumerMessage.Type;
import storage.ConsumerStorage;

public final class LoadConsumerCommand extends BaseCommand {

	public LoadConsumerCommand(final ConsumerStorage storage, final boolean incremental, final boolean filtered) {
		super(storage, incremental, filtered);
	}

	@Override
	public final Object execute() {
		sendMessage(new LoadConsumerMessage(Type.SUCCESS, consumer));
		return consumer;
	}

	@Override
	public final void sendFailure() {
		sendMessage(new LoadConsumerMessage(Type.FAILED, null));
	}
}
