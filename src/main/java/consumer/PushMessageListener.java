/*
 * Runs a follow-up once the wrapped listener has seen a result, in one of two modes. In push
 * handling, a NEW_OFFER or NEW_STAMPCARD push starts a wallet-only sync. In a consumer update, the
 * held-back update result is delivered after its config sync, and the consumer's image, if any, is
 * uploaded.
 */
package consumer;

import android.graphics.Bitmap;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.HandlePushMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.model.PushMessage;

/**
 * Two roles, chosen by kind2. With 0, service is a BranovanSdkImpl, payload a PushMessage, and
 * messages are HandlePushMessage. With 1 (from UpdateConsumerListener), service is that listener,
 * payload its UpdateConsumerMessage, and messages are SyncWithServerMessage.
 */
public final class PushMessageListener extends ListenerBase {

    public final Object service;
    public final Object payload;
    public final int kind2;

    public PushMessageListener(Object service, MessageListener delegate, Object payload, int kind2) {
        super(delegate, 0);
        this.kind2 = kind2;
        this.service = service;
        this.payload = payload;
    }

    @Override
    public final void afterMessage(Object obj) {
        // Any kind2 other than 0 takes the update path, so both of that path's casts must hold or
        // a ClassCastException is thrown.
        switch (kind2) {
            case 0:
                super.afterMessage((HandlePushMessage) obj);
                PushMessage pushMessage = (PushMessage) payload;
                // The comparison ignores case, so "new_offer" also matches. A null action matches
                // neither and starts no sync.
                if ("NEW_OFFER".equalsIgnoreCase(pushMessage.getAction()) || "NEW_STAMPCARD"
                        .equalsIgnoreCase(pushMessage.getAction())) {
                    BranovanSdkImpl branovanSdkImpl = (BranovanSdkImpl) service;
                    BranovanSdkImpl.startSync(branovanSdkImpl, BranovanSdkImpl.getListener(branovanSdkImpl),
                            AppSettings.walletOnlyTypes);
                    break;
                }
                break;
            default:
                super.afterMessage((SyncWithServerMessage) obj);
                UpdateConsumerListener updateConsumerListener = (UpdateConsumerListener) this.service;
                // The delegate gets the stored update message, not the sync message just received.
                // This happens whatever the sync result was.
                updateConsumerListener.delegate.onMessage((UpdateConsumerMessage) this.payload);
                Bitmap image = updateConsumerListener.consumer.getImage();
                if (image != null) {
                    // The upload runs only after the delegate has been told of the update, and
                    // only when the consumer has an image.
                    BranovanSdkImpl.uploadImageFor(updateConsumerListener.service, image);
                    break;
                }
                break;
        }
    }
}
