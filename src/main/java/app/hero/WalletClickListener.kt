/*
 * Routes a button click to one of three actions chosen by mode: toggling a wallet item between
 * loaded and unloaded through the SDK, expanding a loyalty scheme's terms in place, or opening a
 * loyalty scheme. host, scheme and payload are untyped, and each mode casts them to the types it
 * expects. A listener built with the wrong objects for its mode therefore throws
 * ClassCastException on click.
 */
package app.hero

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.actions.ValueCallback
import app.actions.ResultCallbackListener
import app.camera.HomeView
import app.push.MyStuffDisplayables
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenDependencies
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.WalletItem
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage

class WalletClickListener : View.OnClickListener {
    /**
     * The meaning depends on mode: a Context for mode 0, a LoyaltyAdapter for mode 1, and a
     * LoyaltyDetailFragment otherwise.
     */
    @JvmField val host: Any?
    @JvmField val payload: Any?
    @JvmField val scheme: Any?
    @JvmField val mode: Int

    /**
     * This constructor always builds mode 2, the open-scheme action.
     */
    constructor(host: LoyaltyDetailFragment?, payload: Displayable?, scheme: LoyaltyScheme?) {
        mode = 2
        this.host = host
        this.payload = payload
        this.scheme = scheme
    }

    /**
     * Here scheme is the second parameter, whereas the other constructor takes it third; the mode
     * argument picks the branch in onClick.
     */
    constructor(host: Any?, scheme: BaseDetailFragment<*>?, payload: Any?, mode: Int) {
        this.mode = mode
        this.host = host
        this.scheme = scheme
        this.payload = payload
    }

    override fun onClick(button: View) {
        when (mode) {
            0 -> {
                // Toggle the wallet item between loaded and unloaded
                val base: BaseDetailFragment<*> = scheme as BaseDetailFragment<*>
                var action: WalletItem.State? = null
                val navigator: HomeView? = base.navigator
                val sdk: BranovanSdk = base.sdk!!
                val dependencies: ScreenDependencies = ScreenDependencies(host as Context?, navigator, sdk)
                val displayable: Displayable = payload as Displayable
                val item: WalletItem = displayable.item as WalletItem
                val listener: ValueCallback = ValueCallback(base, 1)
                val state: WalletItem.State? = item.walletState
                // Only LOADED and UNLOADED flip; a null or any other state leaves action null, so
                // no request is sent.
                when (state) {
                    WalletItem.State.LOADED -> {
                        action = WalletItem.State.UNLOADED
                    }
                    WalletItem.State.UNLOADED -> {
                        action = WalletItem.State.LOADED
                    }
                    else -> {
                    }
                }
                if (action != null) {
                    navigator!!.showMessageText("")
                    // The SDK result is delivered through this listener to the fragment's
                    // ValueCallback.
                    val callback = ResultCallbackListener<SetWalletItemStateMessage>(2, dependencies, listener)
                    sdk.setWalletItemState(callback, item, action)
                }
                return
            }
            1 -> {
                (host as LoyaltyAdapter)
                val fragment: LoyaltyDetailFragment = scheme as LoyaltyDetailFragment
                // The fragment's resumed flag marks the terms as already expanded. It is set to
                // true below, so a second click returns here at once.
                val resumed: Boolean = fragment.resumed
                if (resumed) {
                    return
                }
                // Expand the terms and conditions in place
                val holder: MyStuffDisplayables = payload as MyStuffDisplayables
                val music = holder.holder as WhiteLabelViewHolder
                // Lifting the line limit and then setting the full terms text expands the terms in
                // place.
                music.detailView.maxLines = Int.MAX_VALUE
                val displayable: LoyaltyScheme = fragment.displayable!!.item as LoyaltyScheme
                val none: String? = displayable.termsAndConditions.details
                holder.setDetails(none)
                fragment.resumed = true
                fragment.recyclerView!!.findViewById<View>(2131361980).visibility = View.GONE
                fragment.adjustSpacerHeight()
                val recyclerView: View? = fragment.recyclerView
                if (recyclerView != null) {
                    val spacer: View? = recyclerView.findViewById(2131361991)
                    if (spacer != null) {
                        val layoutParams: ViewGroup.LayoutParams = spacer.layoutParams
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        spacer.layoutParams = layoutParams
                    }
                }
                // Clearing the listener makes the expansion a one-time action for this button.
                music.actionButton!!.setOnClickListener(null)
                return
            }
            else -> {
                // Any mode other than 0 and 1, including the 2 set by the first constructor, opens
                // the scheme; a null payload does nothing.
                val fragment: BaseFragment = host as LoyaltyDetailFragment
                fragment.navigator
                val payload: Displayable? = payload as Displayable?
                if (payload != null) {
                    fragment.navigator!!.showLoyaltyScheme((scheme as LoyaltyScheme?), payload)
                }
                return
            }
        }
    }
}
