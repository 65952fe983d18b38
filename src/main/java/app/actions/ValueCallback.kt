/*
 * A one-argument function that dispatches on kind, casting target and the incoming value to the
 * types each branch expects. It handles a logout decision, a picked wallet item, a membership
 * photo, a loaded account, and location updates for a single handler or for a provider's
 * registered callbacks. Most branches return Unit. Kind 0 returns null, kind 3 returns whatever
 * onAccountLoaded returns, and unknown kinds do nothing.
 */
package app.actions

import android.graphics.Bitmap
import android.location.Location
import androidx.lifecycle.Lifecycle
import app.camera.ConsumerMessageListener
import app.hero.BaseDetailFragment
import app.hero.RegistrationFormFragment
import app.hero.SdkMessageListener
import logging.Log2
import app.location.LocationProvider
import app.push.PushHandler
import app.config.LocationHandler
import com.microsoft.identity.client.IAccount
import com.vallera.branovan.android.client.whitelabel.lib.azure.AzureHelper
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.model.WalletItem

/** Single-argument callback whose behaviour is selected by [kind]. */
class ValueCallback(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val targetRef = target
        return when (kind) {
            0 -> {
                val show = value as Boolean?
                val activity = targetRef as WhiteLabelMainActivity
                // Logout runs when show is false or null; only an explicit true skips it.
                if (show != true) {
                    val navigator = activity.navigator
                    navigator.app.sdk.logoutConsumer(ConsumerMessageListener(navigator, 1))
                }
                null
            }
            1 -> {
                val walletItem = value as WalletItem?
                val fragment = targetRef as BaseDetailFragment<*>
                fragment.onWalletItemSelected(walletItem)
                Unit
            }
            2 -> {
                val bitmap = value as Bitmap?
                val fragment = targetRef as RegistrationFormFragment
                RegistrationFormFragment.setMembershipPhoto(fragment, bitmap)
                Unit
            }
            3 -> {
                // Unlike the other branches, a null value here fails the non-null cast and throws.
                val account = value as IAccount
                val callback = targetRef as (Any?) -> Any?
                AzureHelper.onAccountLoaded(callback, account)
            }
            4 -> {
                val location = value as Location?
                val handler = targetRef as LocationHandler
                if (location != null) {
                    handler.handleLocation(location)
                }
                Unit
            }
            5 -> {
                val location = value as Location?
                val provider = targetRef as LocationProvider
                if (location != null) {
                    // Holding the provider's lock while storing the location and walking the
                    // callbacks means other code synchronising on the provider sees both steps as
                    // one. Null locations are ignored before the lock is taken.
                    synchronized(provider) {
                        Log2.logger.debug("Sending location update for location :%s", AppUtils.describeLocation(location))
                        provider.location = location
                        for (ref in provider.callbacks) {
                            // Callbacks whose referents have been cleared are skipped but stay in
                            // the list.
                            val locCallback = ref.get()
                            if (locCallback != null) {
                                locCallback.handleLocation(location)
                            }
                        }
                    }
                }
                Unit
            }
            else -> {
                Unit
            }
        }
    }
}
