/*
 * Forwards a logout result to the wrapped listener, then starts a sync of the
 * heroConfigWelcomeMenuTypes set after a successful logout. This set differs from the one
 * LoginListener syncs.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

public final class LogoutListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public LogoutListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        LogoutConsumerMessage logoutConsumerMessage = (LogoutConsumerMessage) obj;
        super.afterMessage(logoutConsumerMessage);
        BranovanSdkImpl branovanSdkImpl = this.service;
        // The sync is skipped when the SDK has no global listener, because the sync would report
        // to that same listener. LoginListener makes no such check.
        if (BranovanSdkImpl.getListener(branovanSdkImpl) != null && logoutConsumerMessage.getType() == LogoutConsumerMessage.Type.SUCCESS) {
            BranovanSdkImpl.startSync(branovanSdkImpl, BranovanSdkImpl.getListener(branovanSdkImpl),
                    AppSettings.heroConfigWelcomeMenuTypes);
        }
    }
}
