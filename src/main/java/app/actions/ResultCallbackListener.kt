/*
 * Routes an SDK message reply, by kind, to the screen or app object held in target and payload.
 * Kind 0 finishes a splash search, 1 a deleted invite, 2 a saved wallet item and 3 a location
 * search. Both fields are untyped, so each branch casts them to what it needs, and a mismatch with
 * kind throws ClassCastException. Kinds 0, 1 and 3 run on whatever thread delivers the message,
 * and 0 and 1 post only some follow-up work to the main thread. Kind 2 moves all of its work
 * there.
 */
package app.actions

import app.config.ResultSink
import app.hero.AdapterRefreshTask
import app.hero.InvitesFragment
import app.push.PushHandler
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenDependencies
import com.vallera.branovan.android.sdk.message.DeleteInviteMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage
import com.vallera.branovan.android.sdk.model.Invite
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer

/** Message listener whose handling is selected by [kind]. */
class ResultCallbackListener<T>(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : MessageListener<T> {

    /**
     * Location-search form: kind 3, with the callback stored as target and the application as
     * payload, which is the reverse of the argument order.
     */
    constructor(app: WhiteLabelApplication, callback: ResultSink?) : this(3, callback, app)

    override fun onMessage(message: T) {
        val payloadRef = payload
        val targetRef = target
        when (kind) {
            0 -> {
                val searchResult = message as SearchResultMessage
                val activity = targetRef as SplashScreenActivity
                if (searchResult.type == SearchResultMessage.Type.SUCCESS) {
                    val app = payloadRef as WhiteLabelApplication
                    app.handleSearchResult(searchResult, false)
                } else {
                    // Any non-success result, not only errors, posts kind 0 of RunnableAction to the main
                    // thread.
                    DisplayUtils.runOnMainThread(RunnableAction(activity, 0))
                }
            }
            1 -> {
                val message = message as DeleteInviteMessage?
                val invitesFragment = targetRef as InvitesFragment
                // Loading indicators are hidden first, on success and failure alike.
                invitesFragment.hideLoadingIndicators()

                // A null message counts as a failure and shows the delete error.
                if (message != null && message.type == DeleteInviteMessage.Type.SUCCESS) {
                    val adapter = invitesFragment.adapter
                    if (adapter != null) {
                        val invite = payloadRef as Invite
                        val items = adapter.items
                        // Only the first item whose invite equals the deleted one is removed. The
                        // break stops the loop before any shifted index is read. If nothing
                        // matches, the list is left unchanged.
                        for (i in 0 until items.size) {
                            if (invite == items[i].invite) {
                                items.removeAt(i)
                                break
                            }
                        }
                        run {
                            // If the adapter's fragment reference is empty, the updated items are
                            // not handed back to any fragment, but the refresh below is still
                            // posted.
                            val fragment = adapter.fragmentRef.get() as InvitesFragment?
                            if (fragment != null) {
                                fragment.addInviteItem(items)
                            }
                        }
                        DisplayUtils.runOnMainThread(AdapterRefreshTask(adapter, 1))
                    }
                } else {
                    DisplayUtils.showResourceMessage(invitesFragment.requireContext(), R.string.error_deleting_invite)
                }
            }
            // The reply comes on the command's thread; the screen work runs on the main thread.
            2 -> DisplayUtils.runOnMainThread {
                val setWalletItemStateMessage = message as SetWalletItemStateMessage
                val screenDependencies = targetRef as ScreenDependencies
                // The dialog is dismissed whatever the result type.
                screenDependencies.repository.dismissDialog()
                val context = screenDependencies.context
                when (setWalletItemStateMessage.type) {
                    SetWalletItemStateMessage.Type.SUCCESS -> {
                        // On success, the saved wallet item is passed to the ValueCallback held in
                        // payload. Any other type only shows the generic error.
                        DisplayUtils.showErrorMessage(R.string.success_saving_offer_message, setWalletItemStateMessage, context)
                        val walletItem = setWalletItemStateMessage.walletItem
                        (payloadRef as ValueCallback).invoke(walletItem)
                    }
                    else -> {
                        DisplayUtils.showErrorMessage(R.string.generic_error_saving_offer_message, setWalletItemStateMessage, context)
                    }
                }
            }
            3 -> {
                val searchResult = message as SearchResultMessage?
                val app = payloadRef as WhiteLabelApplication
                // The app's own locationSearchCallback sees the result first. The !! throws if it
                // is unset, and then the sink is never called.
                app.locationSearchCallback!!.onMessage(searchResult)
                val callback = targetRef as ResultSink?
                if (callback != null) {
                    // The sink gets a fresh copy of the stored sites, so later changes to the
                    // store do not alter the list it received.
                    callback.accept(ArrayList(app.dataStore.sites))
                }
            }
        }
    }
}
