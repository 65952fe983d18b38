/*
 * Forwards a verification result to the wrapped listener, and starts a consumer-only sync only for
 * a COMPLETE verification that the server accepted.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public final class VerifyConsumerListener extends ListenerBase {

    public final BranovanSdkImpl service;
    public final ConsumerVerification verification;

    public VerifyConsumerListener(final BranovanSdkImpl branovanSdkImpl, final MessageListener messageListener, final ConsumerVerification consumerVerification) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
        this.verification = consumerVerification;
    }

    @Override
    public final void afterMessage(final Object o) {
        final VerifyConsumerMessage verifyConsumerMessage = (VerifyConsumerMessage)o;
        super.afterMessage(verifyConsumerMessage);
        // The verification type comes from the request given at construction, not from the
        // message. For example, COMPLETE with SUCCESS syncs, but EMAIL or PHONE_NUMBER with
        // SUCCESS does not.
        if (this.verification.getType() == ConsumerVerification.Type.COMPLETE && verifyConsumerMessage.getType() == VerifyConsumerMessage.Type.SUCCESS) {
            BranovanSdkImpl.startSync(this.service, BranovanSdkImpl.getListener(this.service), AppSettings.consumerOnlyTypes);
        }
    }
}
