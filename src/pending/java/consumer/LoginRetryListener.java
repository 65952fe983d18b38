/*
 * Forwards a login result to the wrapped listener, then starts a heroConfigWelcomeWalletMenuTypes
 * sync through the SDK's global listener once the login has succeeded, the same follow-up as
 * LoginListener.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

public final class LoginRetryListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public LoginRetryListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        LoginConsumerMessage loginConsumerMessage = (LoginConsumerMessage) obj;
        super.afterMessage(loginConsumerMessage);
        // A failed login starts no sync and leaves the result to the wrapped listener alone.
        if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.SUCCESS) {
            BranovanSdkImpl.startSync(this.service, BranovanSdkImpl.getListener(this.service),
                    AppSettings.heroConfigWelcomeWalletMenuTypes);
        }
    }
}
