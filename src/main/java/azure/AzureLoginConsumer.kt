/*
 * When an access token arrives, clears the home view's message text and then passes the token to
 * the SDK's consumer login, which reports back through a LoginCallbackListener tagged with the
 * AZURE provider.
 */
package azure

import app.actions.ScreenHost
import app.camera.HomeView
import auth.AuthListenerAdapter
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginCallbackListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.sdk.model.AccessToken
import java.lang.ref.WeakReference

class AzureLoginConsumer(val application: WhiteLabelApplication, val activity: ScreenHost, navigator: HomeView) : AuthListenerAdapter(null)
{
    /**
     * Held weakly so this listener does not keep the view alive; once it is collected, only the
     * message step is skipped.
     */
    val navigatorRef: WeakReference<HomeView> = WeakReference(navigator)

    override fun onAccessTokenReceived(resource: AccessToken)
    {
        navigatorRef.get()?.showMessageText(null)
        application.sdk.loginConsumer(LoginCallbackListener(activity, LoginProvider.AZURE), resource)
    }
}
