package app.tasks

import android.content.ComponentName
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import app.channel.ChannelManager
import logging.Log2
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Connection to a browser's custom tabs service for the tab manager built by TaskHolder kind 2
 * (second holds the client, third the latch). mode 0 is the only role.
 */
class TabsServiceConnection(private val manager: ChannelManager, private val mode: Int) :
    CustomTabsServiceConnection() {

    @Suppress("UNCHECKED_CAST")
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        Log2.logger.debug("CustomTabsService is connected")
        client.warmup(0)
        (manager.second as AtomicReference<CustomTabsClient?>).set(client)
        // Anyone waiting for the client may go on now.
        (manager.third as CountDownLatch).countDown()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onServiceDisconnected(name: ComponentName) {
        Log2.logger.debug("CustomTabsService is disconnected")
        (manager.second as AtomicReference<CustomTabsClient?>).set(null)
    }
}
