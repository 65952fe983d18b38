package app.actions

import android.content.Context
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.d0_2
import com.facebook.login.widget.LoginButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.datepicker.j_2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginButtonHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import app.optin.ui.PushDialogView
import events.LoginLogger
import app.hero.BaseFragment
import app.hero.DetailsAdapter
import app.hero.PasswordResetFragment
import app.hero.TextEntryFragment
import app.hero.WalletFragment
import inputs.ClearableEditor
import inputs.DropdownInput
import inputs.PasswordInput
import logging.Log2
import presenters.ScreenPresenter
import requests.CancelableRequest
import sdk.FeatureFlags
import sdk.LoginButtonTracking
import app.crash.CrashShieldTracker
import views.ShieldedAction
import java.lang.ref.WeakReference

/** Handles clicks for one of several targets, chosen by [kind]. */
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * Any kind not listed here, including negative values, falls through to the final branch.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val target = this.target as SplashScreenActivity
                val whiteLabelApplication: WhiteLabelApplication = target.application as WhiteLabelApplication
                // This throws a NullPointerException if the application has no sdk.
                whiteLabelApplication.sdk!!.search(
                    ResultCallbackListener(0, target, whiteLabelApplication),
                    whiteLabelApplication.buildMainSearch()
                )
            }
            1 -> {
                val baseFragment = this.target as BaseFragment
                // A host that is missing or null does nothing.
                val hostActivity1: WhiteLabelMainActivity? = baseFragment.hostActivity as WhiteLabelMainActivity?
                hostActivity1?.onBackPressed()
            }
            2 -> {
                val walletFragment = this.target as WalletFragment
                val navigator = walletFragment.getNavigator()
                navigator.applyUiConfig(walletFragment.uiConfig)
            }
            3 -> {
                val passwordResetFragment = this.target as PasswordResetFragment
                // The keyboard is hidden before the reset starts.
                passwordResetFragment.hideKeyboard()
                passwordResetFragment.resetPassword()
            }
            4 -> {
                val textEntryFragment = this.target as TextEntryFragment
                // The text is read before progress is shown. An empty entry is still posted.
                val value: String = textEntryFragment.input.text.toString()
                textEntryFragment.showProgress()
                textEntryFragment.getSdk().postPromotionCode(textEntryFragment.promotionTarget, value)
            }
            5 -> {
                (this.target as DetailsAdapter).fragment.handleClick()
            }
            6 -> {
                val loginButtonHolder = this.target as LoginButtonHolder
                loginButtonHolder.loginButton.performClick()
                // The button's own click runs first, and then sign-in starts. A null application
                // throws here.
                loginButtonHolder.getApplication2()!!.authManager.signIn(LoginProvider.FACEBOOK)
            }
            7 -> {
                val pushDialogView = this.target as PushDialogView
                // onDismissed runs whenever a dialog exists, whether it was showing or not.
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
            8 -> (this.target as BottomSheetBehavior<*>).E(5)
            9 -> {
                val facebookSdk: LoginButton = this.target as LoginButton
                // While LoginButtonTracking is shielded, the click is ignored entirely, including
                // the forwarded listeners.
                if (CrashShieldTracker.isShielded(LoginButtonTracking::class.java)) return
                try {
                    val context: Context = facebookSdk.context
                    if (!CrashShieldTracker.isShielded(facebookSdk)) {
                        try {
                            val key = LoginLogger(context, null as String?)
                            val loggerId = facebookSdk.e
                            if (FeatureFlags.isEnabled()) {
                                key.logEvent(null, loggerId)
                            }
                        } catch (th: Throwable) {
                            // A failure in event logging is reported against the button and does
                            // not stop the click from being forwarded.
                            CrashShieldTracker.reportCrash(th, facebookSdk)
                        }
                    }
                    // n takes precedence over k. Only one of them receives the click.
                    if (facebookSdk.n != null) {
                        facebookSdk.n!!.onClick(view)
                    } else if (facebookSdk.k != null) {
                        facebookSdk.k!!.onClick(view)
                    }
                } catch (th2: Throwable) {
                    CrashShieldTracker.reportCrash(th2, LoginButtonTracking::class.java)
                }
            }
            10 -> {
                val clearableEditor = this.target as ClearableEditor
                val editText: EditText? = clearableEditor.editText
                if (editText != null) {
                    val text: Editable? = editText.text
                    if (text != null) {
                        // When the text is null, nothing is cleared, but the clear button is still
                        // updated.
                        text.clear()
                    }
                    clearableEditor.updateClearButton()
                }
            }
            11 -> (this.target as DropdownInput).toggleDropdown()
            12 -> {
                val passwordInput = this.target as PasswordInput
                val textView: TextView? = passwordInput.textView
                if (textView != null) {
                    // The cursor position is captured before toggling and restored afterwards. A
                    // negative value, meaning no selection, is not restored.
                    val selectionEnd: Int = textView.selectionEnd
                    // A null transformation shows plain text. Any other state switches back to
                    // masked input.
                    if (passwordInput.textView != null && passwordInput.textView.transformationMethod is PasswordTransformationMethod) {
                        passwordInput.textView.transformationMethod = null
                    } else {
                        passwordInput.textView.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        passwordInput.textView.setSelection(selectionEnd)
                    }
                    passwordInput.updateVisibility()
                }
            }
            13 -> {
                (this.target as j_2).D0()
                throw NullPointerException()
            }
            14 -> {
                val multiTypeHolder = this.target as MultiTypeHolder
                try {
                    var supportFragmentManager: FragmentManager? = null
                    // Through the weak reference the activity may already be gone, and then
                    // nothing is popped.
                    val current = (multiTypeHolder.target as WeakReference<*>).get() as FragmentActivity?
                    if (current != null) {
                        supportFragmentManager = current.supportFragmentManager
                    }
                    if (supportFragmentManager != null) {
                        try {
                            supportFragmentManager.v(d0_2(supportFragmentManager, null, -1, 0), false)
                        } catch (e: IllegalStateException) {
                            Log2.instance.report(e)
                        }
                    }
                } catch (e2: Exception) {
                    Log2.instance.error(e2, "Failed to pop back stack in action bar helper", *arrayOfNulls<Any>(0))
                }
            }
            15 -> (this.target as CancelableRequest).cancel()
            16 -> (this.target as ScreenPresenter).dispatchClick()
            else -> {
                val shieldedAction = this.target as ShieldedAction
                // While ShieldedAction is shielded, clicks are ignored. A throw from refreshing is
                // reported, not rethrown.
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
