package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import app.host.ActivityHolder

/**
 * Polls on the main looper until the pager, configuration, search and menu images are all ready.
 */
class MenuImagePoller {

    constructor(
        host: ActivityHolder,
        onReady: () -> Unit,
        timeoutOnMillis: Long,
        timeoutOffMillis: Long, // timeout for runnable in millis
    ) {
        this.host = host
        this.onReady = onReady
        this.timeoutMillis = timeoutOffMillis
        // Only timeoutOffMillis is kept, as the delay between checks. It must be positive and at
        // most timeoutOnMillis.
        require(timeoutOnMillis >= timeoutOffMillis) { "Poll interval must be less than or equal to timeout" }
        require(timeoutOffMillis > 0) { "Poll interval must be greater than 0" }
    }

    /**
     * This constructor leaves timeoutMillis at 0 and gives the poller no host, so checkReady must
     * not be called on a poller made this way.
     */
    constructor() {
        host = Any()
        onReady = Any()
    }

    val host: Any
    val onReady: Any
    var timeoutMillis = 0L

    /**
     * Invokes the callback once the menu pager, the configuration, the search and the menu images are ready;
     * otherwise checks again after [timeoutMillis] as long as [elapsedTimeMillis] is not negative.
     */
    fun checkReady(elapsedTimeMillis: Long) {
        val mainHost = host as ActivityHolder
        val app = mainHost.application as WhiteLabelApplication
        val dataStore = app.dataStore!!
        val hasConfig = dataStore.hasConfiguration()
        val hasSearched = app.searchCompleted
        val menuImages = dataStore.getList<Any>("list.menuimages")
        val activity = mainHost.activity as WhiteLabelMainActivity
        // With no menu images configured, the images count as ready.
        val menuImagesReady = menuImages.isEmpty() || activity.navigatorOrDefault.first() != null
        val view = activity
            .currentContentView
            ?.findViewById<View>(R.id.pager)
        if (view != null && hasConfig && hasSearched && menuImagesReady) {
            (onReady as () -> Unit).invoke()
        } else if (elapsedTimeMillis >= 0L) {
            // Retries are posted to the main looper, so every retry runs on the main thread.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    checkReady(elapsedTimeMillis - timeoutMillis)
                },
                timeoutMillis,
            )
        }
    }
}
