/*
 * After a registration result reaches the wrapped listener, a successful registration starts a
 * sync of the heroConfigWelcomeWalletMenuTypes set. Then, if the registered consumer carries an
 * image, it uploads that image. A failed registration triggers neither step.
 */
package consumer;

import android.graphics.Bitmap;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;
import com.vallera.branovan.android.sdk.model.Consumer;

public final class RegisterConsumerListener extends ListenerBase {

    public final BranovanSdkImpl service;
    public final Consumer consumer;

    public RegisterConsumerListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener, Consumer consumer) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
        this.consumer = consumer;
    }

    @Override
    public final void afterMessage(Object obj) {
        RegisterConsumerMessage registerConsumerMessage = (RegisterConsumerMessage) obj;
        super.afterMessage(registerConsumerMessage);
        if (registerConsumerMessage.getType() == RegisterConsumerMessage.Type.SUCCESS) {
            BranovanSdkImpl branovanSdkImpl = this.service;
            BranovanSdkImpl.startSync(branovanSdkImpl, BranovanSdkImpl.getListener(branovanSdkImpl),
                    AppSettings.heroConfigWelcomeWalletMenuTypes);
            // The image comes from the Consumer given at construction, not from the message, and
            // its upload is started only after the sync has been started.
            Bitmap image = this.consumer.getImage();
            if (image != null) {
                BranovanSdkImpl.uploadImageFor(branovanSdkImpl, image);
            }
        }
    }
}
