/*
 * Retries a server sync when a banner is tapped: the click takes the HomeView held in
 * helper.second, passes null to its showMessageText, then asks the application's SDK to sync, with
 * a listener built around this click listener.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.view.View
import app.camera.HomeView
import app.hero.SdkMessageListener
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage
import app.channel.ChannelManager

class BannerRetryClickListener(
    val application: WhiteLabelApplication,
    val helper: ChannelManager,
    val bannerView: BannerView?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val messageListener = SdkMessageListener<SyncWithServerMessage>(this, 5)
        // The cast throws NullPointerException if the helper holds no navigator.
        val screenForwardingHandler: HomeView = helper.second as HomeView
        screenForwardingHandler.showMessageText(null)
        // The !! throws if the application has no SDK, and by then showMessageText has already
        // run.
        application.sdk!!.syncWithServer(messageListener)
    }


}
