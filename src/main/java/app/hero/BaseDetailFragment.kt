/*
 * Abstract fragment behind a detail screen: it inflates one shared layout, either directly or
 * through SheetInflater in bottom-sheet mode, then themes footer buttons and sets up a vertical
 * RecyclerView fed by the subclass's adapter and decorations, plus an optional logo. Subclasses
 * supply the logo URL, decorations, transition name, items and adapter, and onViewCreated pulls
 * them in that setup before calling notifyDataChanged, which posts the current items to the main
 * thread once an adapter exists. View fields are filled in onViewCreated and cleared in
 * onDestroyView, so they are null outside that window. bindItem sets up the footer for one item,
 * and adjustSpacerHeight pads short content out to the window height.
 */
package app.hero

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.DispatchRunnable
import app.insets.InsetsListener
import app.sheet.SheetCardListener
import app.sheet.SheetInflater
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ConfigurableScrollRecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenNames
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.WalletDisplayHelper
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.WalletItem
import logging.Log
import java.lang.ref.WeakReference

/**
 * T is not used by any member shown here; subclasses pass their data only through the abstract
 * getters.
 */
abstract class BaseDetailFragment<T> : IssuableItemActivity() {
    /**
     * View references from here down are set in onViewCreated and cleared in onDestroyView, so
     * code that unwraps them with !! must run while the view exists.
     */
    @JvmField var footer: RelativeLayout? = null
    @JvmField var primaryButton: Button? = null
    @JvmField var firstIconButton: ImageButton? = null
    @JvmField var secondaryButton: Button? = null
    @JvmField var secondIconButton: ImageButton? = null
    @JvmField var logoImage: ImageView? = null
    @JvmField var recyclerView: ConfigurableScrollRecyclerView? = null
    @JvmField var spacer: View? = null
    @JvmField var adapter: DetailSectionAdapter? = null
    @JvmField var container: ViewGroup? = null
    /**
     * Bottom-sheet callback; it is created only when a bottom sheet is present and is removed
     * again in onDestroyView.
     */
    @JvmField var onCardListener: SheetCardListener? = null
    @JvmField var closeButton: ThemedCloseImageButton? = null

    /**
     * Each element returned by getSections is cast to RecyclerView.ItemDecoration in
     * onViewCreated, so any other element type throws there.
     */
    abstract fun getLogoUrl(): String?
    abstract fun getSections(): List<*>?
    abstract fun getTransitionName(): String?
    abstract fun getItems(): List<*>?
    abstract fun createAdapter(): DetailSectionAdapter?
    final override val statusBarColor2: Int?
        get() {
        // requireContext throws if the fragment is not attached, so this color can only be read
        // while attached.
        val context = requireContext()
        val themeHolder = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
        return themeHolder.getColor(ThemeAttr.statusBarColor)
    }

    /**
     * Deleting and issuing an item have the same effect: the refresh layout is reset and the item
     * list is pushed to the adapter again.
     */
    override fun onItemDeleted(item: Displayable) {
        resetRefreshLayout()
        notifyDataChanged()
    }

    override fun onItemIssued(item: Displayable) {
        resetRefreshLayout()
        notifyDataChanged()
    }

    /**
     * Reads the items on the calling thread but hands them to the main thread in a
     * DispatchRunnable; with no adapter yet the call only logs the size.
     */
    fun notifyDataChanged() {
        val items = getItems()
        Log.logger.debug("NUmber of populated sections:%s", items?.size)
        if (adapter != null) {
            Log.logger.debug("Notifying dataset changed!")
            DisplayUtils.runOnMainThread(DispatchRunnable(7, this, items))
        }
    }

    /**
     * Weak references, so a finished animator can be garbage collected while its entry stays in
     * the list; the list itself exists only after onCreate.
     */
    @JvmField var animators: ArrayList<WeakReference<ValueAnimator>>? = null

    override fun onPause() {
        super.onPause()
        Log.logger.debug("OnPause()")
        // onPause unwraps animators with !!, which relies on onCreate having run first, as the
        // fragment lifecycle guarantees.
        for (reference in animators!!) {
            val animator = reference.get()
            // Cleared references and animators that have stopped are skipped; running ones are
            // ended, which jumps them to their final values instead of leaving them mid-way.
            if (animator != null && animator.isRunning) {
                animator.end()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        animators = ArrayList<WeakReference<ValueAnimator>>()
    }

    /**
     * In bottom sheet mode the same layout is inflated through SheetInflater instead of
     * directly.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // uiConfig is read once into a local so the null check and the flag read see the same
        // value.
        val config = uiConfig
        // Subclasses set uiConfig in onCreate; without it the screen is no bottom sheet.
        if (config != null && config.useBottomSheetBehavior) {
            return SheetInflater.inflate(inflater, container, R.layout.fragment_site_detail, config)
        }
        return inflater.inflate(R.layout.fragment_site_detail, container, false)
    }


    /**
     * The order matters: the footer and views are found first, the adapter is attached before the
     * logo and bottom sheet are set up, and notifyDataChanged comes last so the data reaches a
     * fully wired list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logoImage = view.findViewById<View>(R.id.siteLogo) as ImageView?
        val footerLayout = view.findViewById<View>(R.id.footerLayout) as RelativeLayout
        footer = footerLayout
        // Footer background and both button text colors come from the theme resolver, so the
        // footer matches the configured button theme.
        footerLayout.setBackgroundColor(AppUtils.getThemeHolder(footerLayout.context).getColor(ThemeAttr.button))
        val primary = footerLayout.findViewById<View>(R.id.primaryButton) as Button
        primaryButton = primary
        val buttonText = ThemeAttr.buttonText
        primary.setTextColor(AppUtils.getThemeHolder(primary.context).getColor(buttonText))
        firstIconButton = footerLayout.findViewById<View>(R.id.firstIconButton) as ImageButton?
        val secondary = footerLayout.findViewById<View>(R.id.secondaryButton) as Button
        secondaryButton = secondary
        secondary.setTextColor(AppUtils.getThemeHolder(secondary.context).getColor(buttonText))
        secondIconButton = footerLayout.findViewById<View>(R.id.secondIconButton) as ImageButton?
        val transitionName = getTransitionName()
        // The transition name is applied only if the layout holds a logo view, since that lookup
        // may return null.
        if (logoImage != null) {
            logoImage!!.transitionName = transitionName
        }

        closeButton = view.findViewById<View>(R.id.closeButton) as ThemedCloseImageButton
        // bringToFront keeps the close button drawn above the scrolling content that shares its
        // parent.
        closeButton!!.bringToFront()
        val scrollContainer = view.findViewById<View>(R.id.scrollContainer)!!
        scrollContainer.setBackgroundColor(AppUtils.getThemeHolder(scrollContainer.context).getColor(ThemeAttr.cardBase))
        recyclerView = view.findViewById(R.id.cardContainer)
        spacer = view.findViewById(R.id.spacer)

        // Set a linear layout manager
        val layoutManager = LinearLayoutManager(hostActivity as WhiteLabelMainActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager

        // A null section list from the subclass is treated as empty, so no decorations are added.
        for (decorator in getSections().orEmpty()) {
            recyclerView!!.addItemDecoration(decorator as RecyclerView.ItemDecoration)
        }

        // The adapter must exist before notifyDataChanged runs at the end of this method, or that
        // call only logs.
        adapter = createAdapter()
        recyclerView!!.setAdapter(adapter)

        val logoLink = getLogoUrl()
        // The logo is loaded only for a non-null, non-empty URL; otherwise the image view keeps
        // whatever the layout gives it.
        if (logoLink != null && logoLink != "") {
            // The URL gets an image width appended at a factor of 1.0 and is wrapped with the
            // app's user agent before Glide loads it.
            val url = AppUtils.userAgentGlideUrl(whiteLabelApplication!!.getUserAgent(), AppUtils.appendImageWidth(getLogoUrl(), 1.0)!!)
            AppUtils.loadImageUrl(this, url, logoImage)
        }

        container = view.findViewById<View>(R.id.container) as ViewGroup

        val sheetView = bottomSheet
        if (sheetView != null) {
            // In bottom-sheet mode the sheet height is derived from the configured aspect ratio
            // and the host activity's width.
            sheetView.layoutParams.height = DisplayUtils.widthFraction(whiteLabelApplication!!.dataStore.configuration.aspectRatio, hostActivity as WhiteLabelMainActivity).toInt()
            onCardListener = SheetCardListener(this)
            BottomSheetBehavior.from(sheetView).addBottomSheetCallback(onCardListener!!)
        }

        // The container receives window insets through InsetsListener so its content is adjusted
        // for system bars.
        ViewCompat.setOnApplyWindowInsetsListener(container!!, InsetsListener(8))
        // A global layout listener on the list gives code a point after layout to react to the
        // measured content.
        recyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(DetailLayoutListener(this, 0))

        val config = uiConfig
        // The close button stays visible unless a config exists and turns it off; with no config
        // it is always shown.
        if (config != null && !config.hasCloseButton) {
            closeButton!!.visibility = View.GONE
        }

        notifyDataChanged()
    }

    override fun onResume() {
        super.onResume()
        // Screen reporting is wrapped in try so a failure in analytics is logged and does not stop
        // onResume.
        try {
            val firebase = whiteLabelApplication!!.eventBus
            if (activity != null) {
                // The screen name is looked up from the concrete subclass's simple name, so each
                // subclass reports its own screen.
                val screenName = ScreenNames.forClass(this.javaClass.simpleName)
                firebase.logScreenEvent(screenName, arguments)
                firebase.logScreenView(requireActivity(), screenName)
            }
        } catch (e: Exception) {
            Log.logger.error(e, "failed to report firebase screen")
        }
        // applyBrightness runs on every resume, guarded separately so its failure does not affect
        // the reporting above.
        try {
            if (adapter != null) {
                adapter!!.applyBrightness()
            }
        } catch (e: Exception) {
            Log.logger.error(e, "Failed to refresh barcode on readjustment")
        }
    }

    /**
     * Grows the spacer so short content fills the window, and shrinks it to zero when the list is
     * already tall.
     */
    fun adjustSpacerHeight() {
        if (spacer == null) return

        // Full window height of the host activity.
        val cardHeight = DisplayUtils.getWindowHeight(hostActivity as WhiteLabelMainActivity)
        val spacerHeight: Int

        // The check uses the list's laid-out height, but the spacer size uses its full scroll
        // range; with a 2000 px window and a 1400 px range the spacer becomes 600 px, and with a
        // 2300 px range it is clamped to 0.
        if (recyclerView != null && recyclerView!!.height < cardHeight) {
            spacerHeight = (cardHeight - recyclerView!!.computeVerticalScrollRange()).coerceAtLeast(0)
            val layoutParams = spacer!!.layoutParams
            layoutParams.height = spacerHeight
            spacer!!.setLayoutParams(layoutParams)
        } else {
            // When there is no list, or its height already reaches the window height, the spacer
            // is collapsed to 0.
            val layoutParams = spacer!!.layoutParams
            layoutParams.height = 0
            spacer!!.setLayoutParams(layoutParams)
        }
    }

    final override fun onDestroyView() {
        // The bottom-sheet callback is removed before super.onDestroyView, while the sheet view
        // can still be reached.
        val sheetView = bottomSheet
        if (sheetView != null) {
            val listener = onCardListener
            val listeners = BottomSheetBehavior.from(sheetView)
            if (listeners != null && listener != null) {
                listeners.removeBottomSheetCallback(listener)
            }
        }
        super.onDestroyView()
        onCardListener = null

        // Each view reference is dropped so the destroyed view hierarchy is not kept alive by the
        // fragment.
        container = null
        logoImage = null
        closeButton = null
        spacer = null
        footer = null
        primaryButton = null
        secondaryButton = null
        secondIconButton = null
        firstIconButton = null

        if (recyclerView != null) {
            // Detaching the adapter before dropping the list lets the adapter let go of the list
            // and its views.
            recyclerView!!.setAdapter(null)
            recyclerView = null
        }
    }

    /**
     * footer, primaryButton, secondaryButton and both icon buttons are unwrapped with !!, so this
     * may only be called while the view exists.
     */
    fun bindItem(item: Displayable) {
        footer!!.visibility = View.VISIBLE
        footer!!.bringToFront()

        var buttonText: String? = null
        // Advert offers skip all text logic and hide the primary button; every other item gets a
        // label chosen below.
        if (!item.isOffer || !(item.item as Offer).advert) {
            val context = context
            // A wallet toggle takes priority: LOADED shows unload and UNLOADED shows load, while
            // any other state leaves the text null.
            if (context != null && WalletDisplayHelper.shouldToggleWalletLoad(context, item)) {
                val walletItem = item.item as WalletItem?
                val state = walletItem?.walletState

                if (state == WalletItem.State.LOADED) {
                    buttonText = AppUtils.getThemeString(context, R.string.unload)
                } else if (state == WalletItem.State.UNLOADED) {
                    buttonText = AppUtils.getThemeString(context, R.string.load)
                }
            } else if (item.isOffer && !item.hasPoints()) {
                // An offer without points shows the offer label; an offer with points falls
                // through to the later checks.
                buttonText = AppUtils.getThemeString(requireContext(), R.string.offerButton)
            } else if (item.isLoyaltyScheme) {
                val type = (item.item as LoyaltyScheme).type
                // Point schemes show earn points, replaced by use points once the item has points.
                if (type === LoyaltyScheme.Type.POINT) {
                    buttonText = AppUtils.getThemeString(requireContext(), R.string.earnPoints)
                    if (item.hasPoints()) {
                        buttonText = AppUtils.getThemeString(requireContext(), R.string.usePoints)
                    }
                } else {
                    // Other scheme types show the stamps reward label only when there are no
                    // points, and a blank label otherwise.
                    if (!item.hasPoints()) {
                        buttonText = AppUtils.getThemeString(requireContext(), R.string.stampsReward)
                    } else buttonText = ""
                }
            } else if (item.isSite) {
                buttonText = AppUtils.getThemeString(requireContext(), R.string.linkToWebsite)
            } else {
                // Items of no known kind get a blank label rather than keeping an earlier one.
                buttonText = ""
            }

            primaryButton!!.text = buttonText
        } else {
            primaryButton!!.visibility = View.INVISIBLE
        }

        // The default footer layout hides the first icon but keeps its space, and shows the second
        // icon.
        firstIconButton!!.visibility = View.INVISIBLE
        secondIconButton!!.visibility = View.VISIBLE

        // Sites override the default: the primary button is shown, both icons are removed, and the
        // secondary button is shown only when a contact phone is set.
        if (item.isSite) {
            val site = item.item as Site
            primaryButton!!.visibility = View.VISIBLE
            secondIconButton!!.visibility = View.GONE
            firstIconButton!!.visibility = View.GONE
            if (!AppUtils.isStringBlank(site.contactPhone)) {
                secondaryButton!!.visibility = View.VISIBLE
            }
        }

        // When the secondary button is gone, a weight of 100 lets the primary button take the
        // row's width.
        if (secondaryButton!!.visibility == View.GONE) {
            val params = primaryButton!!.layoutParams as LinearLayout.LayoutParams
            params.weight = 100f
        }
    }
}
