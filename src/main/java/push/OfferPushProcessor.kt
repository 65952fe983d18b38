package push

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.sdk.message.HandlePushMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.model.PushMessage
import logging.Log2

/**
 * Hands a push with a known action to the SDK, which applies it (and syncs the wallet, whose
 * result reaches the app's global listener).
 */
class OfferPushProcessor(
    val application: WhiteLabelApplication,
    val message: PushMessage,
    val action: PushAction,
) : MessageListener<HandlePushMessage> {

    fun process() {
        Log2.logger.debug("Handling push action %s", action)
        application.sdk.handlePush(this, message)
    }

    override fun onMessage(message: HandlePushMessage?) {
        Log2.logger.debug("Push %s handled: %s", action, message)
    }
}
