package auth

import azure.AuthListener
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.sdk.model.AccessToken

/**
 * Passes each sign-in outcome on to [listener], if any; subclasses override the outcomes they
 * handle themselves. A cancelled sign-in reaches the listener only when it is an adapter too.
 */
open class AuthListenerAdapter(private val listener: AuthListener?) : AuthListener {

    open fun onCancel() {
        (listener as? AuthListenerAdapter)?.onCancel()
    }

    override fun onAccessTokenReceived(resource: AccessToken) {
        listener?.onAccessTokenReceived(resource)
    }

    override fun onError(exception: MsalException) {
        listener?.onError(exception)
    }
}
