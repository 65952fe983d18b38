/*
 * Routes a click to one of several behaviours chosen by kind, casting target and payload to the
 * types each branch expects. Kinds 0 and 2 act only when the adapter's fragment reference yields a
 * fragment. They then open hero details, a contact-verification dialog, an invite screen or a
 * new-invite dialog. Other kinds issue an item, bind a form, switch the app channel, forward a
 * menu item, wrap another listener, or copy text to the clipboard.
 */
package app.hero

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.actions.DispatchRunnable
import app.config.LoggingCache
import app.pritefen.HeroImageMenuFragment
import app.pritefen.HeroImageMenuItem
import logging.Log2
import app.viewholder.ViewHolderTarget
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSwitch
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.Invite
import kotlin.jvm.internal.Ref

/**
 * Each kind has a matching target and payload type, checked only by casts inside onClick. A
 * mismatched combination fails with a ClassCastException at click time, not at construction.
 */
class DispatchClickListener(val kind: Int, val target: Any, val payload: Any?): View.OnClickListener {

    /**
     * Builds a kind-0 listener with the adapter as target and the hero image as payload.
     */
    constructor(adapter: HeroImageAdapter, heroImage: HeroImage, viewHolder: HeroImageViewHolder)
            : this(0, adapter, heroImage)


    override fun onClick(view: View?) {
        when(this.kind) {
            0 -> {
                val adapter = this.target as HeroImageAdapter
                // If the reference yields no fragment, the click does nothing.
                adapter.fragmentRef.get()?.let { fragment ->
                    val consumer = fragment.whiteLabelApplication!!.sdk.consumer
                    val heroImage = this.payload as HeroImage
                    when {
                        // A hero image gated by SMS needs a consumer with a verified phone. If
                        // there is no consumer or it is unverified, the contact dialog opens with
                        // false. The EMAIL branch below does the same with true. Any other method,
                        // or a verified consumer, goes straight to the details screen.
                        heroImage.verificationMethod == HeroImage.HeroVerificationMethod.SMS && (consumer == null || !consumer.smsVerified) ->
                            DisplayUtils.showContactDialog(false, fragment.navigator, fragment.whiteLabelApplication!!, fragment, fragment.sdk!!, fragment.viewListener)
                        heroImage.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL && (consumer == null || !consumer.emailVerified) ->
                            DisplayUtils.showContactDialog(true, fragment.navigator, fragment.whiteLabelApplication!!, fragment, fragment.sdk!!, fragment.viewListener)
                        else -> fragment.navigator.showHeroDetails(heroImage)
                    }
                }
            }
            1 -> {
                val detailFragment = this.target as BaseDetailFragment<*>
                val displayable = this.payload as Displayable
                // The item is issued before the adapter refresh, so the refreshed list reflects
                // the issued state.
                detailFragment.issueItem(displayable)
                detailFragment.adapter?.refresh()
            }
            2 -> {
                val adapter = this.target as InviteSectionAdapter
                adapter.fragmentRef.get()?.let { fragment ->
                    val invite = this.payload as Invite?
                    if ((invite?.name?.length ?: 0) > 0) {
                        fragment.navigator.showInvite(invite!!, InviteDeleteCallback(fragment, invite))
                        return
                    }
                    val builder = AlertDialog.Builder(fragment.context)
                    val inflate = fragment.layoutInflater.inflate(2131558435, null as ViewGroup?)
                    builder.setView(inflate)
                    builder.setTitle(fragment.getLocalizedString(2131886215))
                    val nameInput = inflate.findViewById<EditText>(2131362170)!!
                    nameInput.inputType = 96
                    builder.setNegativeButton(fragment.getLocalizedString(2131886211) as CharSequence, DialogClickListener(fragment, 0))
                    builder.setPositiveButton(fragment.getLocalizedString(2131886212) as CharSequence, CreateInviteClickListener(fragment, nameInput))
                    // The text listener is registered before builder.show() returns the dialog.
                    // This holder lets the listener reach the dialog once element is set on the
                    // next line.
                    val objectRef = Ref.ObjectRef<AlertDialog>()
                    nameInput.addTextChangedListener(TextChangeListener(objectRef, 1))
                    objectRef.element = builder.show()
                    // Runs DispatchRunnable against the input 100 ms later on the main thread,
                    // after the dialog has been shown.
                    Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(10, nameInput, fragment), 100L)
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled)
                    )
                    val colors = intArrayOf(-16777216, -3355444)
                    // The first state matches enabled and the second, negated attribute matches
                    // disabled, so the button's text colour follows its enabled flag. The button
                    // starts disabled here.
                    objectRef.element.getButton(-1)?.setTextColor(ColorStateList(states, colors))
                    objectRef.element.getButton(-1)?.isEnabled = false
                }
            }
            3 -> {
                val profile = this.target as RegistrationFormFragment
                profile.navigator.bindView(profile, this.payload as ViewGroup)
            }
            4 -> {
                val welcomeFragment = this.target as WelcomeFragment
                welcomeFragment.showProgress()
                val application = welcomeFragment.whiteLabelApplication!!
                val channelKey = (this.payload as AppSwitch).channelKey
                // State reset and cache eviction come before setupSdk, so displayables cached for
                // the previous channel are dropped before the new channel key is set up. The
                // switch event is logged last.
                application.resetState()
                val cache = application.dataStore
                Log2.logger.debug("Clearing displayable cache now")
                (cache.cache as LoggingCache).evictAll()
                application.searchCompleted = false
                application.setupSdk(channelKey)
                application.eventBus.logItemEvent(ChannelEvent.APP_SWITCHED, channelKey)
            }
            5 -> {
                val heroImageMenuFragment = this.target as HeroImageMenuFragment
                heroImageMenuFragment.handleItemClick(this.payload as HeroImageMenuItem)
            }
            6 -> {
                val viewHolderTarget = this.target as ViewHolderTarget
                (this.payload as View.OnClickListener).onClick(view)
                viewHolderTarget.onActionPerformed(1)
            }
            else -> {
                val targetView = this.target as View
                val context = targetView.context
                // Without a context nothing is copied and no toast is shown.
                if (context != null) {
                    val clipboardManager = targetView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val key = this.payload as String
                    // The copied string is used as both the clip label and its text.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(key, key))
                    val message = AppUtils.getThemeString(context, 2131886144)
                    DisplayUtils.showToast(targetView.context, message)
                }
            }
        }
    }
}
