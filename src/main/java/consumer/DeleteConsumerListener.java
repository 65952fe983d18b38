/*
 * Forwards a consumer-deletion result to the wrapped listener, then logs the consumer out locally
 * through the SDK after a successful deletion.
 */
package consumer;

import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

public final class DeleteConsumerListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public DeleteConsumerListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        DeleteConsumerMessage deleteConsumerMessage = (DeleteConsumerMessage) obj;
        super.afterMessage(deleteConsumerMessage);
        BranovanSdkImpl branovanSdkImpl = this.service;
        // Both a SUCCESS result and a non-null global listener are needed. That same listener is
        // handed to logoutConsumer, so with no global listener nothing happens.
        if (BranovanSdkImpl.getListener(branovanSdkImpl) != null && deleteConsumerMessage.getType() == DeleteConsumerMessage.Type.SUCCESS) {
            branovanSdkImpl.logoutConsumer(BranovanSdkImpl.getListener(branovanSdkImpl));
        }
    }
}
