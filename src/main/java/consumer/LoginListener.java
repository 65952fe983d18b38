/*
 * Forwards a login result to the wrapped listener, then starts a sync of the
 * heroConfigWelcomeWalletMenuTypes set through the SDK's global listener once the login has
 * succeeded.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

public final class LoginListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public LoginListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        LoginConsumerMessage loginConsumerMessage = (LoginConsumerMessage) obj;
        super.afterMessage(loginConsumerMessage);
        // A failed login triggers nothing beyond what the wrapped listener does with the message.
        if (loginConsumerMessage.getType() == LoginConsumerMessage.Type.SUCCESS) {
            BranovanSdkImpl.startSync(this.service, BranovanSdkImpl.getListener(this.service),
                    AppSettings.heroConfigWelcomeWalletMenuTypes);
        }
    }
}
