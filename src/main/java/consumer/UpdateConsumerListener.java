/*
 * Intercepts a consumer-update result before its delegate sees it and holds a success back until a
 * config sync has run. It overrides onMessage without calling the base version, so ListenerBase's
 * forwarding to its wrapped listener and its afterMessage step do not run here.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.model.Consumer;

public final class UpdateConsumerListener extends ListenerBase {

    public final BranovanSdkImpl service;
    /**
     * This delegate, not the listener passed to the base class, is the one that receives the
     * update result.
     */
    public final MessageListener delegate;
    public final Consumer consumer;

    public UpdateConsumerListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener, MessageListener messageListener2, Consumer consumer) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
        this.delegate = messageListener2;
        this.consumer = consumer;
    }

    @Override
    public final void onMessage(Object obj) {
        UpdateConsumerMessage updateConsumerMessage = (UpdateConsumerMessage) obj;
        // A failure reaches the delegate at once. A success is held back: a priteFenConfigTypes
        // sync runs first, then PushMessageListener kind 1 delivers the message and uploads the
        // image.
        if (updateConsumerMessage.getType() != UpdateConsumerMessage.Type.SUCCESS) {
            this.delegate.onMessage(updateConsumerMessage);
        } else {
            BranovanSdkImpl branovanSdkImpl = this.service;
            MessageListener listener = BranovanSdkImpl.getListener(branovanSdkImpl);
            // Runs the sync with the SDK's global listener wrapped in PushMessageListener kind 1.
            // That wrapper keeps this listener and the success message so it can finish the
            // delivery once the sync reports.
            BranovanSdkImpl.runCommand(branovanSdkImpl, new PushMessageListener(this, listener,
                    updateConsumerMessage, 1), BranovanSdkImpl.getCommandFactory(branovanSdkImpl).createSyncCommand(AppSettings.priteFenConfigTypes));
        }
    }
}
