/*
 * Dispatches a view click to one of several screen or holder objects. The integer kind picks both
 * the type that target is cast to and the method that runs on it. Each branch casts target without
 * checking, so a wrong pairing of target and kind fails with a ClassCastException only when the
 * click happens. The listener keeps no state beyond its two constructor values, so one instance
 * can serve repeated clicks.
 */
package app.actions

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginButtonHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import app.optin.ui.PushDialogView
import app.hero.BaseFragment
import app.hero.DetailsAdapter
import app.hero.PasswordResetFragment
import app.hero.TextEntryFragment
import app.hero.WalletFragment
import logging.Log2
import timber.log.Timber
import java.lang.ref.WeakReference

/** Handles clicks for one of several targets, chosen by [kind]. */
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * Any kind not listed here, including negative values, does nothing.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val target = this.target as SplashScreenActivity
                val whiteLabelApplication: WhiteLabelApplication = target.application as WhiteLabelApplication
                // Starts the main search built by the application. The callback is given kind 0
                // along with this activity and its application.
                whiteLabelApplication.sdk.search(
                    ResultCallbackListener(0, target, whiteLabelApplication),
                    whiteLabelApplication.buildMainSearch()
                )
            }
            1 -> {
                val baseFragment = this.target as BaseFragment
                // A null host passes the nullable cast and the safe call then skips going back. A
                // non-null host of any other type throws here.
                val hostActivity1: WhiteLabelMainActivity? = baseFragment.hostActivity as WhiteLabelMainActivity?
                hostActivity1?.onBackPressed()
            }
            2 -> {
                val walletFragment = this.target as WalletFragment
                val navigator = walletFragment.navigator
                navigator.showAccount(walletFragment.uiConfig)
            }
            3 -> {
                val passwordResetFragment = this.target as PasswordResetFragment
                passwordResetFragment.hideKeyboard()
                passwordResetFragment.resetPassword()
            }
            4 -> {
                val textEntryFragment = this.target as TextEntryFragment
                // The text is read before progress is shown. If the application is null, the !!
                // throws after the progress indicator is already visible, and no code is posted.
                val value: String = textEntryFragment.input.text.toString()
                textEntryFragment.showProgress()
                textEntryFragment.whiteLabelApplication!!.sdk.postPromotionCode(textEntryFragment.promotionTarget, value)
            }
            5 -> {
                (this.target as DetailsAdapter).fragment.handleClick()
            }
            6 -> {
                val loginButtonHolder = this.target as LoginButtonHolder
                loginButtonHolder.loginButton.performClick()
                // The button's own click starts sign-in first, then it is recorded as in progress. A null application
                // throws here.
                loginButtonHolder.getApplication2()!!.preferences.setInProgressExternalLogin(LoginProvider.FACEBOOK)
            }
            7 -> {
                val pushDialogView = this.target as PushDialogView
                // Nothing happens unless both the site and the dialog are set. The dialog is
                // dismissed only if it is showing, but onDismissed is called in either case.
                if (pushDialogView.site != null) {
                    val dialog = pushDialogView.dialog
                    if (dialog != null) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        pushDialogView.site!!.onDismissed()
                    }
                }
            }
            14 -> {
                val multiTypeHolder = this.target as MultiTypeHolder
                try {
                    var supportFragmentManager: FragmentManager? = null
                    // The holder's target must be a WeakReference to a FragmentActivity. If the
                    // activity has been collected, get returns null and no pop is attempted. A
                    // failed cast here is caught by the outer handler.
                    val current = (multiTypeHolder.target as WeakReference<*>).get() as FragmentActivity?
                    if (current != null) {
                        supportFragmentManager = current.supportFragmentManager
                    }
                    if (supportFragmentManager != null) {
                        try {
                            // An IllegalStateException from popBackStack is logged only as a
                            // warning. Any other exception reaches the outer catch and is logged
                            // as an error.
                            supportFragmentManager.popBackStack()
                        } catch (e: IllegalStateException) {
                            Timber.w(e)
                        }
                    }
                } catch (e2: Exception) {
                    // The empty array fills the logger's varargs, so the message is logged with no
                    // format arguments.
                    Log2.logger.error(e2, "Failed to pop back stack in action bar helper", *arrayOfNulls<Any>(0))
                }
            }
        }
    }
}
