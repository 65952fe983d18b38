package azure

import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.sdk.model.AccessToken

/**
 * Told the outcome of an Azure sign-in: the token to log in to the SDK with, or the error.
 */
interface AuthListener {
    fun onAccessTokenReceived(resource: AccessToken)

    fun onError(exception: MsalException)
}
