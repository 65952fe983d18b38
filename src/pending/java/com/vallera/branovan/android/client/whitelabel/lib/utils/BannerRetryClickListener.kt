package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.view.View
import app.channel.ChannelManager
import app.hero.SdkMessageListener
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import navigation.Navigator

class BannerRetryClickListener(
    private val app: WhiteLabelApplication,
    private val helper: ChannelManager,
    val bannerView: BannerView?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Handed this listener, so the sync result can reach the banner.
        val messageListener = SdkMessageListener(this, 5)
        // The cast throws ClassCastException if screenHandler is not a Navigator.
        val screenForwardingHandler: Navigator = helper.screenHandler as Navigator
        // Any shown message text is cleared before the sync starts.
        screenForwardingHandler.showMessageText(null)
        app.sdk.syncWithServer(messageListener)
    }


}
