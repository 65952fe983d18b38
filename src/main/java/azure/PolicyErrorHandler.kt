/*
 * On any MSAL error, restarts the policy flow through AzureHelper.startPolicy with the same
 * listener instead of passing the error on.
 */
package azure

import auth.AuthListenerAdapter
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.client.whitelabel.lib.azure.AzureHelper

class PolicyErrorHandler(val helper: AzureHelper, val listener: AuthListener) : AuthListenerAdapter(listener)
{
    override fun onError(exception: MsalException)
    {
        helper.startPolicy(listener)
    }
}
