/*
 * Lists the wallet entries whose item is an instance of one class, taken from the data store's
 * "list.mystuff" list. onCreate reads that class, an optional verification token and the display
 * attributes from the arguments. onResume registers walletListener (removed again in onPause) and
 * refreshes or empties the list. It then scrolls back to the item stored as the last detail key,
 * starts consumer verification once if both a token and an offer needing it exist, and loads the
 * banner. Swipe refresh asks the SDK to sync with the server, and tapping an item opens its image
 * detail with a shared-element transition.
 */
package app.hero

import android.app.Activity
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.actions.DispatchRunnable
import app.actions.WalletUpdateListener
import app.channel.ChannelManager
import app.config.WalletSearchListener
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Offer
import java.lang.ref.WeakReference

open class WalletListFragment : RewardListFragment(), SwipeRefreshFragment {
    @JvmField var typeClass: Class<*>? = null
    /**
     * Used at most once: onResume keeps it until a resume finds an offer needing verification,
     * then clears it after starting the request.
     */
    @JvmField var verificationToken: String? = null
    @JvmField var walletListener: WalletUpdateListener? = null
    /**
     * Receives the result of verifyConsumer.
     */
    @JvmField val verificationCallback = SdkMessageListener<VerifyConsumerMessage>(this, 3)

    override fun getTitle(): String? {
        return getLocalizedString(2131886500)
    }

    /**
     * Starts a server sync through WalletSearchListener, then posts SwipeRefreshTask to the main
     * thread only when a swipe-refresh view exists.
     */
    override fun clearRefreshing() {
        Log2.logger.debug("onSwipeRefresh! type:$typeName")
        Log2.logger.debug("Executing reloadFromServer()")
        whiteLabelApplication!!.sdk.syncWithServer(
            WalletSearchListener(
                whiteLabelApplication
            )
        )
        Log2.logger.info("Starting swipe refreshing")
        swipeRefresh?.let { DisplayUtils.runOnMainThread(SwipeRefreshTask(this, 0)) }
    }

    override fun onItemIssued(item: Displayable?) {}
    override fun onItemDeleted(item: Displayable?) {
        synchronized(this@WalletListFragment) { DisplayUtils.runOnMainThread(DispatchRunnable(5, this, item)) }
    }

    override fun bindItemView(item: Displayable, root: View) {
        Log2.logger.debug("On item clicked: $item")
        val imageFrame: ImageView? = root.findViewById(2131361979)
        val activity: Activity? = activity
        // When the fragment has no activity, the tap is ignored entirely.
        if (null != activity) {
            Log2.logger.debug("Setting shared element return and exit transitions")
            sharedElementReturnTransition = TransitionInflater.from(activity)
                .inflateTransition(2132082690)
            exitTransition =
                TransitionInflater.from(activity).inflateTransition(android.R.transition.fade)
            // The transition name joins the item key and the row's adapter position. For example,
            // key "k" at position 3 gives "k3"; with no list the position part is 0, and a root
            // not in the list gives the platform's -1.
            val name: String =
                item.key + "" + if (null != recyclerView) recyclerView!!.getChildAdapterPosition(
                    root
                ) else 0
            imageFrame?.transitionName = name
            Log2.logger.debug("Transition name is: %s", name)
            navigator!!.showImageDetail(item, imageFrame)
        }
    }

    fun loadBanner() {
        // The ChannelManager gets a WeakReference to an OwnerHolder wrapping this fragment. The
        // banner is loaded only when the view exists and contains the banner view.
        val builder: ChannelManager = ChannelManager(whiteLabelApplication!!, navigator)
        builder.fourth = WeakReference(OwnerHolder(this))
        view?.let {
            val banner: BannerView? = it.findViewById(2131361919)
            if (banner != null) {
                DisplayUtils.runOnMainThread(PendingAction(builder, banner, banner, 4))
            }
        }
    }

    val walletItems: List<Displayable?>
        get() {
            // Returns an empty list when the application or its data store is null, so callers can
            // treat a missing store as no items.
            return if (whiteLabelApplication != null && whiteLabelApplication!!.dataStore != null) whiteLabelApplication!!.dataStore!!.getList("list.mystuff") else emptyList()
        }

    val typeName: String
        get() {
            // Returns the text "null" rather than null.
            return if (null != typeClass) typeClass!!.simpleName else "null"
        }

    fun updateWalletList() {
        try {
            Log2.logger.debug("Wallet updated called for type:$typeName")
            val filteredList: MutableList<Displayable> = mutableListOf<Displayable>()
            // Works on a copy of the store's list. A non-empty list with no typeClass throws here,
            // and the catch logs it, leaving the shown items unchanged. An empty list skips the
            // loop and clears the items. For example, two Offers and one other item, with
            // typeClass Offer, give a filtered list of 2.
            val list: ArrayList<Displayable> = ArrayList<Displayable>(walletItems as Collection<Displayable>)
            Log2.logger.debug("wallet list size:" + list.size + " type:" + typeName)
            for (misc in list) {
                if (typeClass!!.isInstance(misc.item)) {
                    filteredList.add(misc)
                }
            }
            Log2.logger.debug("wallet filtered list size:" + filteredList.size + " for type:" + typeName)
            replaceItems(ArrayList(filteredList))
            Log2.logger.debug("Wallet is now updated!")
        } catch (t: Throwable) {
            Log2.logger.error(t, "Caught throwable")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears any leftover key, so only a key stored after this fragment is created makes
        // onResume scroll.
        whiteLabelApplication!!.preferences!!.setLastDetailKey(null)
        walletListener = WalletUpdateListener(this)
        val args: Bundle = AppUtils.nonNullBundle(arguments)
        typeClass = args.getSerializable(TYPE_CLASS_ARG) as Class<*>?
        verificationToken = args.getString(TOKEN_ARG)
        val parcelable: DisplayAttributes? =
            AppUtils.nonNullBundle(arguments).getParcelable(DISPLAY_ATTRIBUTES_ARG)
        val emptyAttrs: DisplayAttributes = DisplayAttributes.emptyAttributes()
        uiConfig = parcelable ?: emptyAttrs
        screenTag = AppUtils.nonNullBundle(arguments).getString(MENU_IMAGE_KEY_ARG)
    }

    override fun onPause() {
        super.onPause()
        Log2.logger.debug("onPause()")
        whiteLabelApplication!!.dataStore!!.removeListener(walletListener)
    }

    override fun onResume() {
        super.onResume()
        // With notification permission, the unread count is adjusted to 0; without it, the push
        // badge and the stored unread wallet count are reset to 0 instead.
        if (whiteLabelApplication != null) {
            if (whiteLabelApplication!!.preferences!!.hasNotificationPermission()) {
                whiteLabelApplication!!.adjustUnreadCount(0)
            } else {
                whiteLabelApplication!!.updatePushBadge(0)
                whiteLabelApplication!!.preferences!!.setUnreadWalletCountPushDisabled(0)
            }
            whiteLabelApplication!!.dataStore!!.addListener(walletListener)
        }
        Log2.logger.debug("onResume(), type:$typeName")
        Log2.logger.debug("loadMoreData() type:$typeName")
        // An empty store hides the list and shows the empty view without touching the adapter's
        // items; otherwise the list is refiltered from the store.
        if (walletItems.isEmpty()) {
            Log2.logger.debug("Updating wallet for type:$typeName")
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            Log2.logger.debug("Wallet updated for type:$typeName")
            updateWalletList()
        }
        // Scroll restore runs only while the fragment is visible. The key is cleared afterwards,
        // even when there is no adapter, so the restore happens once.
        if (isVisible) {
            val prefs: AppPreferences = whiteLabelApplication!!.preferences!!
            val pref: String? = AppPreferences.LAST_DETAIL_KEY
            val key: String? = prefs.sharedPreferences!!.getString(pref, null)
            if (key != null) {
                Log2.logger.info("Scrolling to item with key: %s", key)
                val adapter: DisplayablePagingAdapter? = adapter
                if (adapter != null) {
                    // A linear search by key over a copy of the adapter's items. If no item
                    // matches, i is reset to 0 and the list scrolls to the top; a match in the
                    // third item gives i = 2.
                    val displayables: ArrayList<Any?> = ArrayList(adapter.displayables)
                    val iterator: Iterator<Any?> = displayables.iterator()
                    var i = 0
                    while (true) {
                        if (!iterator.hasNext()) {
                            i = 0
                            break
                        }
                        if (key == (iterator.next() as Displayable).key) {
                            break
                        }
                        i++
                    }
                    Log2.logger.info("Scrolling to pos: " + i + " for key: " + key)
                    val height: Int = DisplayUtils.getWindowHeight(hostActivity as WhiteLabelMainActivity)
                    val manager: LinearLayoutManager = layoutManager!!
                    // For example, a window height of 1800 gives an offset of 600; integer
                    // division drops remainders, so a height of 1000 gives 333.
                    val offset: Int = height / 3
                    // Pending scroll to the item, a third of the window height below the top
                    manager.scrollToPositionWithOffset(i, offset)
                }
                whiteLabelApplication!!.preferences!!.setLastDetailKey(null)
            }
        }
        // Verification starts for the first offer found that requires it, with a progress
        // indicator shown. The token is then cleared and the loop stops, so at most one request is
        // sent per token.
        if (verificationToken != null) {
            val i: Iterator<Displayable?> = ArrayList(walletItems).iterator()
            while (true) {
                if (!i.hasNext()) {
                    break
                }
                val item: Displayable? = i.next()
                if (item!!.isOffer && (item.item as Offer).verificationRequired) {
                    this.showProgress()
                    val sdk: BranovanSdk = sdk!!
                    val verify: ConsumerVerification = ConsumerVerification.complete(verificationToken!!)
                    sdk.verifyConsumer(verificationCallback, verify)
                    verificationToken = null
                    break
                }
            }
        }
        // The banner is reloaded and the wallet screen is selected in the navigator on every
        // resume.
        this.loadBanner()
        (hostActivity as WhiteLabelMainActivity?)!!.navigatorOrDefault.selectScreen(HeroImageScreen.WALLET)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log2.logger.debug("onSaveInstanceState() type:$typeName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set as soon as the view exists, which is before onResume fills the list.
        adapter!!.pending = true
    }

    override fun toString(): String {
        return super.toString() + " typeClass:" + typeClass
    }

    companion object {
        @JvmField
        val TYPE_CLASS_ARG: String = "${WalletListFragment::class.java.getName()}.typeClass"
        @JvmField
        val TOKEN_ARG: String = "${WalletListFragment::class.java.getName()}.token"
        @JvmField
        val DISPLAY_ATTRIBUTES_ARG: String =
            "${WalletListFragment::class.java.getName()}.displayAttributes"
        @JvmField
        val MENU_IMAGE_KEY_ARG: String =
            "${WalletListFragment::class.java.getName()}.menuImageKey"
    }
}
