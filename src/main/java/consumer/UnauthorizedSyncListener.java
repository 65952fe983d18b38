/*
 * Watches sync results after the wrapped listener has seen them, and logs the consumer out quietly
 * when the server rejects the sync as unauthorized.
 */
package consumer;

import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;

public final class UnauthorizedSyncListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public UnauthorizedSyncListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        SyncWithServerMessage syncWithServerMessage = (SyncWithServerMessage) obj;
        super.afterMessage(syncWithServerMessage);
        // Needs both FAILED_UNAUTHORIZED and a current consumer. Other failures, and syncs with no
        // consumer, pass through without a logout.
        if (syncWithServerMessage.getType() == SyncWithServerMessage.Type.FAILED_UNAUTHORIZED
                && this.service.getConsumer() != null) {
            BranovanSdkImpl.logoutQuietly(this.service, BranovanSdkImpl.getListener(this.service));
        }
    }
}
