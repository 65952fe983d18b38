package app.hero

import android.view.View
import app.channel.ChannelManager
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.BannerRetryClickListener
import com.vallera.branovan.android.sdk.model.HeroImage

/**
 * Deferred action whose slots are read by kind: 0 (confirmed in a dialog) opens a hero image from
 * a web page (fragment, activity, hero image); 4 shows or hides the wallet's sync banner (banner
 * helper, banner view, banner view).
 */
class PendingAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = second as WhiteLabelMainActivity
                activity.navigator.openHero(third as HeroImage)
            }
            else -> {
                val helper = first as ChannelManager
                val banner = second as BannerView
                val application = helper.first as WhiteLabelApplication
                // The banner shows only after a failed wallet sync; its button retries the sync.
                val prefs = application.preferences?.sharedPreferences
                val syncFailed = prefs != null && prefs.contains(AppPreferences.WALLET_SYNC_SUCCESS) &&
                    !prefs.getBoolean(AppPreferences.WALLET_SYNC_SUCCESS, true)
                if (syncFailed) {
                    banner.messageText = AppUtils.getThemeString(application, R.string.wallet_sync_failed)
                    banner.buttonText = AppUtils.getThemeString(application, R.string.retry)
                    banner.setButtonOnClickListener(BannerRetryClickListener(application, helper, third as BannerView?))
                    banner.visibility = View.VISIBLE
                } else {
                    banner.visibility = View.GONE
                }
            }
        }
    }
}
