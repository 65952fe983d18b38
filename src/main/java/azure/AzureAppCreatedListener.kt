/*
 * Receives the result of creating a multiple-account MSAL client and hands it to the AzureHelper.
 * On success the created application is stored. On failure null is stored and the exception is
 * logged as a warning.
 */
package azure

import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.vallera.branovan.android.client.whitelabel.lib.azure.AzureHelper
import logging.Log2

class AzureAppCreatedListener(val azureHelper: AzureHelper) : IPublicClientApplication.IMultipleAccountApplicationCreatedListener
{
    override fun onCreated(application: IMultipleAccountPublicClientApplication)
    {
        azureHelper.setAzureApp(application)
    }

    override fun onError(e: MsalException?)
    {
        azureHelper.setAzureApp(null)
        Log2.logger.warn(e, "Azure app error")
    }
}
