/*
 * Adapts MSAL interactive sign-in callbacks to an AuthListener. A successful result becomes an
 * AZURE-typed AccessToken passed to onAccessTokenReceived. Errors are logged and then forwarded,
 * and a cancel goes to onCancel.
 */
package azure

import auth.AuthListenerAdapter
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalDeclinedScopeException
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import logging.Log2

class MsalAuthCallback(val listener: AuthListener?) : AuthenticationCallback
{
    // onCancel is reached through a cast to AuthListenerAdapter, so the listener must be that type
    // or null; any other AuthListener throws ClassCastException here.
    override fun onCancel()
    {
        (listener as AuthListenerAdapter?)?.onCancel()
    }

    override fun onSuccess(authenticationResult: IAuthenticationResult)
    {
        val resource = AccessToken.Builder()
            .setAccessToken(authenticationResult.accessToken)
            .setType(AccessTokenType.AZURE)
            .build()
        listener?.onAccessTokenReceived(resource!!)
    }

    override fun onError(exception: MsalException)
    {
        // Scope lists appear only for MsalDeclinedScopeException; for any other exception both
        // print as null.
        Log2.logger.warn(exception, "declined: ${(exception as? MsalDeclinedScopeException)?.declinedScopes} granted: ${(exception as? MsalDeclinedScopeException)?.grantedScopes}")
        listener?.onError(exception)
    }
}
