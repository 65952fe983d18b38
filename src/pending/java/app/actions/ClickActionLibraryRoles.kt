/*
 * Handles clicks by kind, casting target to the type each kind needs. Kind 9 logs a login-button
 * event through LoginLogger when FeatureFlags is enabled, then calls onClick on the button's n
 * field if it is set, otherwise on k. Kind 15 cancels a request, kind 16 forwards to a presenter,
 * and every other kind refreshes a ShieldedAction. The login-button and ShieldedAction paths first
 * ask CrashShieldTracker whether their class is shielded and return at once if it is; they report
 * any Throwable rather than letting it escape.
 */
package app.actions

import android.content.Context
import android.view.View
import com.facebook.login.widget.LoginButton
import events.LoginLogger
import presenters.ScreenPresenter
import requests.CancelableRequest
import sdk.FeatureFlags
import sdk.LoginButtonTracking
import app.crash.CrashShieldTracker
import views.ShieldedAction

// Left out of the build: the Facebook login button and crash-shield roles of ClickAction (kinds 9 and the last branch) and its kinds 15 and 16; nothing in the app reaches them.
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            9 -> {
                val facebookSdk: LoginButton = this.target as LoginButton
                if (CrashShieldTracker.isShielded(LoginButtonTracking::class.java)) return
                try {
                    val context: Context = facebookSdk.context
                    // A logging failure is reported against the button alone, so the click is
                    // still forwarded afterwards.
                    if (!CrashShieldTracker.isShielded(facebookSdk)) {
                        try {
                            val key = LoginLogger(context, null as String?)
                            val loggerId = facebookSdk.e
                            if (FeatureFlags.isEnabled()) {
                                key.logEvent(null, loggerId)
                            }
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, facebookSdk)
                        }
                    }
                    // n takes precedence over k; when both are null the click goes nowhere.
                    if (facebookSdk.n != null) {
                        facebookSdk.n!!.onClick(view)
                    } else if (facebookSdk.k != null) {
                        facebookSdk.k!!.onClick(view)
                    }
                } catch (th2: Throwable) {
                    CrashShieldTracker.reportCrash(th2, LoginButtonTracking::class.java)
                }
            }
            15 -> (this.target as CancelableRequest).cancel()
            16 -> (this.target as ScreenPresenter).dispatchClick()
            else -> {
                val shieldedAction = this.target as ShieldedAction
                if (CrashShieldTracker.isShielded(ShieldedAction::class.java)) return
                try {
                    shieldedAction.refreshState()
                } catch (th3: Throwable) {
                    CrashShieldTracker.reportCrash(th3, ShieldedAction::class.java)
                }
            }
        }
    }
}
