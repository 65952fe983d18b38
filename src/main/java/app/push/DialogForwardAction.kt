package app.push

import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeepLinkForwarder
import push.PushHolder

/**
 * What the push message dialog does when the user accepts it (its button, or a tap on the big
 * picture view): the push is forwarded to its screen, this time without the dialog
 * ([launchDialog] false).
 */
class DialogForwardAction(
    val forwarder: DeepLinkForwarder,
    val request: PushHolder?,
    val launchDialog: Boolean,
) : ActionCallback2 {

    override fun onAction() {
        forward()
    }

    fun onDismissed() {
        forward()
    }

    private fun forward() {
        val pushHolder = request ?: return
        forwarder.forwardRequest(pushHolder.copy(expanded = launchDialog))
    }
}
