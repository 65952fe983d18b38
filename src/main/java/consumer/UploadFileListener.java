/*
 * Logs the type of a file-upload result and, on SUCCESS, starts a consumer-only sync through the
 * SDK's global listener. Unlike the ListenerBase subclasses, it forwards the result to no other
 * listener.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.UploadFileMessage;

import logging.Logger;

public final class UploadFileListener implements MessageListener {

    public final BranovanSdkImpl sdk;

    public UploadFileListener(BranovanSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onMessage(Object obj) {
        UploadFileMessage uploadFileMessage = (UploadFileMessage) obj;
        Logger.tree.debug("upload file message result: %s", new Object[]{uploadFileMessage.getType()});
        if (uploadFileMessage.getType() == UploadFileMessage.Type.SUCCESS) {
            Logger.tree.debug("now executing upload file message", new Object[0]);
            BranovanSdkImpl.startSync(sdk, BranovanSdkImpl.getListener(sdk),
                    AppSettings.consumerOnlyTypes);
        }
    }
}
