/*
 * Sends each incoming intent to one of two activities, then always finishes so this activity never
 * stays on the back stack. An intent whose data URI marks an authentication return is passed, with
 * its URI and extras, to RedirectUriReceiverActivity; any other intent restarts
 * WhiteLabelMainActivity in a new, cleared task.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vallera.branovan.android.client.whitelabel.lib.R
import net.openid.appauth.RedirectUriReceiverActivity

/**
 * Routes incoming intents: authentication redirects go to AppAuth's
 * [RedirectUriReceiverActivity], anything else starts [WhiteLabelMainActivity]
 * in a fresh task.
 */
class IntentForwardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        if (intent != null) {
            val data = intent.data
            // The test is a plain substring match of the redirect_token string resource against
            // the whole URI; a missing URI never counts as an auth return.
            val isAuthReturn = data != null && data.toString().contains(getString(R.string.redirect_token))
            if (isAuthReturn) {
                val redirectUpdater = Intent(this, RedirectUriReceiverActivity::class.java)
                redirectUpdater.data = intent.data
                var extras = intent.extras
                // An empty Bundle stands in for missing extras.
                if (extras == null) {
                    extras = Bundle()
                }
                redirectUpdater.putExtras(extras)
                startActivity(redirectUpdater)
            } else {
                val newIntent = Intent(
                    intent.action,
                    intent.data,
                    this,
                    WhiteLabelMainActivity::class.java,
                )
                // Only the action and data are carried over; the original extras are dropped.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(newIntent)
            }
        }
        finish()
    }
}
