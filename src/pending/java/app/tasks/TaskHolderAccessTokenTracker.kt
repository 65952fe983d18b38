/*
 * Listens for the current-access-token-changed broadcast. The kind-14 constructor checks that the
 * SDK is initialised, creates a TokenChangeReceiver bound to this holder, fetches the local
 * broadcaster and registers the receiver for that action. The LoginButton constructor runs the
 * same steps, then stores the button in third.
 */
package app.tasks

import android.content.IntentFilter
import app.flags.AppSettings
import broadcast.LocalBroadcaster
import com.facebook.login.widget.LoginButton
import http.HttpOutput
import login.SdkValidator
import login.TokenChangeReceiver
import monitor.NetworkMonitor

// Left out of the build: TaskHolder's access-token tracker role (kind 14: the Facebook login SDK's internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(k: Int, ignore: Byte) {
        kind = k
        when (k) {
            14 -> {
                SdkValidator.ensureInitialized()
                val accessTokenm = TokenChangeReceiver(this, 2)
                first = accessTokenm

                val m = LocalBroadcaster.getInstance(AppSettings.getApplicationContext())
                second = m
                // Registration runs only while flag is false and then sets it, so one holder
                // registers at most once.
                if (!flag) {
                    val filter = IntentFilter()
                    filter.addAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED")
                    m.registerReceiver(accessTokenm, filter)
                    flag = true
                }
            }
        }
    }

    constructor(button: LoginButton) : this(14, 0.toByte()) {
        third = button
    }
}
