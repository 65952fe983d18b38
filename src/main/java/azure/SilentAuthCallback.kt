/*
 * Maps MSAL silent token acquisition to an AuthListener. Success becomes an AZURE-typed
 * AccessToken for onAccessTokenReceived, and errors pass through unchanged. With a null listener,
 * both outcomes are dropped.
 */
package azure

import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType

class SilentAuthCallback(val listener: AuthListener?) : SilentAuthenticationCallback
{
    override fun onSuccess(authenticationResult: IAuthenticationResult)
    {
        val resource = AccessToken.Builder()
            .setAccessToken(authenticationResult.accessToken)
            .setType(AccessTokenType.AZURE)
            .build()
        listener?.onAccessTokenReceived(resource!!)
    }

    // Unlike the interactive callback, the error is not logged here.
    override fun onError(exception: MsalException)
    {
        listener?.onError(exception)
    }
}
