/*
 * Shows one site's detail screen. onCreate reads the site, barcode, sliding-format flag and
 * display attributes from the argument bundle. getItems turns them into an ordered list of detail
 * sections, and onViewCreated binds the site to the header, buttons and rounded card. Sliding
 * format hides the toolbar, logo, navigation icon and close button and stops list scrolling.
 * onResume registers the data-store listener that onPause removes, and records whether the window
 * is at full brightness so onPause can message the host activity's handler. uiConfig is assigned
 * in onCreate and dereferenced with !! in later callbacks, so those callbacks rely on onCreate
 * having run first.
 */
package app.hero

import android.app.Activity
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.actions.DataUpdateListener
import app.actions.RunnableAction
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanResourceDisplayableViewAttributes as ViewAttributes
import com.vallera.branovan.android.sdk.model.Site

open class SiteDetailFragment : BaseDetailFragment<DetailSelection>() {
    /**
     * Kept if already assigned before onCreate; otherwise onCreate unpacks it from the SITE_ARG
     * bundle. getLogoUrl and getItems dereference it with !!, so a screen that has neither throws.
     */
    @JvmField var site: Site? = null
    @JvmField var barcode: String? = null
    @JvmField var slidingFormat: Boolean = false
    /**
     * True when the window brightness rounded to 1 at the last onResume; onPause posts to the
     * activity handler only in that case.
     */
    @JvmField var fullBrightness: Boolean = false
    /**
     * Set before the list binds to hide the site's item card (DetailsAdapter); shown by default.
     */
    @JvmField var hideItemCard: Boolean = false
    /**
     * Added to the data store in onResume and removed in onPause, so it only receives updates
     * while the fragment is resumed.
     */
    @JvmField val updateListener: DataUpdateListener = DataUpdateListener(this, 5)

    /**
     * A click on the site's item card (ClickAction kind 5) shows the site on the map, as a click
     * on a site list row does.
     */
    fun handleClick() {
        site?.let { navigator.showSiteInfo(it) }
    }


    /**
     * Falls back to a localized string when there is no site or its name is null or blank.
     */
    override fun getTitle(): String? {
        site?.let {
            if (!AppUtils.isStringBlank(it.name)) {
                return it.name
            }
        }
        return getLocalizedString(2131886447)
    }

    override fun findActionBarHelper(): MultiTypeHolder? {
        // Reads the flag straight from the arguments and stores it, rather than trusting the
        // field, so the field ends up with the same value whichever of this and onCreate runs
        // first.
        slidingFormat = AppUtils.nonNullBundle(arguments).getBoolean(SLIDING_FORMAT_ARG, false)
        Log2.logger.debug("Populating action bar helper, show sliding format: $slidingFormat")
        // Sliding format has no action bar helper at all.
        if (slidingFormat) {
            return null
        }
        return super.findActionBarHelper()
    }

    override fun setupFloatingButton(view: View) {
        // In sliding format the floating button is set up only when the display attributes ask for
        // full screen; non-sliding screens always set it up.
        if (slidingFormat) {
            if (!uiConfig!!.isFullScreen) {
                return
            }
        }
        super.setupFloatingButton(view)
    }

    override fun showsNavigationIcon(): Boolean {
        return !slidingFormat
    }

    override fun createAdapter(): DetailSectionAdapter {
        return DetailsAdapter(this, this)
    }

    override fun getLogoUrl(): String? {
        // Throws if site is null.
        return site!!.imageUrl
    }

    override fun getTransitionName(): String {
        // Returns an empty string when the argument is absent; throws if the fragment has no
        // arguments bundle.
        return arguments!!.getString(TRANSITION_NAME_ARG) ?: ""
    }

    override fun getSections(): List<RecyclerView.ItemDecoration> {
        val res: Resources = resources
        // One spacing decoration whose values come from integer resources, so the spacing is tuned
        // in resources and not here.
        return listOf(
            GridSpacingDecoration(
                res.getInteger(2131427339),
                res.getInteger(2131427340), res.getInteger(2131427341), res.getInteger(2131427338),
                1
            )
        )
    }

    override fun getItems(): ArrayList<DetailSelection> {
        val items: ArrayList<DetailSelection> = ArrayList()
        Log2.logger.debug("Showing sliding format: $slidingFormat")
        // Visibility is set again on every call; emptyState is only ever made visible here, never
        // hidden.
        if (slidingFormat) {
            toolbar?.visibility = View.GONE
            logoImage?.visibility = View.GONE
            recyclerView?.scrollingEnabled = false
        } else {
            toolbar?.visibility = View.VISIBLE
            emptyState?.visibility = View.VISIBLE
            logoImage?.visibility = View.VISIBLE
            recyclerView?.scrollingEnabled = true
        }
        // Sections are appended in a fixed order: barcode, description, details. For example, a
        // barcode, a blank description, the name "Depot" and the opening-times option left unset
        // give [BARCODE, DESCRIPTION, DETAILS]; with no barcode and a blank name and description,
        // only DETAILS remains.
        barcode?.let {
            val selection: DetailSelection = DetailSelection()
            selection.section = DetailMode.BARCODE
            items.add(selection)
        }
        Log2.logger.debug("Site:$site key:${site!!.siteKey}")
        Log2.logger.debug("Site desc:" + site!!.description)
        // The description section is added when either the description or the name has text.
        if (!AppUtils.isStringBlank(site!!.description)
            || !AppUtils.isStringBlank(site!!.name)
        ) {
            val selection: DetailSelection = DetailSelection()
            selection.section = DetailMode.DESCRIPTION
            items.add(selection)
        }
        // Every link in this chain is asserted non-null, so getItems needs the application's
        // configuration to be loaded.
        val prefs = whiteLabelApplication!!
            .dataStore!!
            .configuration!!
            .configuration!!
        // Opening times are shown unless the configuration sets this flag to false.
        if (prefs.getBoolean("detailViewsShowSiteOpeningTimes", true)) {
            val selection: DetailSelection = DetailSelection()
            selection.section = DetailMode.DETAILS
            items.add(selection)
        }
        return items
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log2.logger.debug("onCreate()")
        val args: Bundle = AppUtils.nonNullBundle(arguments)
        // An already-assigned site wins over the bundled one.
        if (site == null) {
            AppUtils.bundleToDisplayable(args.getBundle(SITE_ARG))?.let {
                site = it.item as Site?
            }
        }
        barcode = args.getString(BARCODE_ARG)
        slidingFormat = args.getBoolean(SLIDING_FORMAT_ARG, false)
        val attrs: DisplayAttributes? = args.getParcelable(DISPLAY_ATTRIBUTES_ARG)
        val emptyAttrs: DisplayAttributes = DisplayAttributes.emptyAttributes()
        // Missing attributes become empty attributes, so the later uiConfig!! calls do not throw.
        uiConfig = attrs ?: emptyAttrs
        screenTag = args.getString(MENU_IMAGE_KEY_ARG)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log2.logger.debug("onDestroy()")
    }

    override fun onPause() {
        super.onPause()
        Log2.logger.debug("onPause()")
        // Posts only when fullBrightness was recorded at resume; in that case the host must be a
        // WhiteLabelMainActivity or the cast throws.
        if (fullBrightness) {
            val activity: WhiteLabelMainActivity? = hostActivity as WhiteLabelMainActivity?
            activity!!.handler.sendEmptyMessageDelayed(1, 0L)
        }
        // Pairs with addListener in onResume.
        whiteLabelApplication!!.dataStore!!.removeListener(updateListener)
    }

    override fun onResume() {
        super.onResume()
        whiteLabelApplication!!.dataStore!!.addListener(updateListener)
        Log2.logger.debug("onResume()")
        // Brightness is read from the activity that the handler's target returns from get(). If
        // that returns null or the activity has no window, brightness stays null and
        // fullBrightness becomes false.
        val ctx: WhiteLabelMainActivity? = hostActivity as WhiteLabelMainActivity?
        val activity: Activity? = ctx!!.handler.target!!.get() as Activity?
        var brightness: Float? = null
        if (null != activity) {
            val window: Window? = activity.window
            if (null != window) {
                val attr: WindowManager.LayoutParams = window.attributes
                brightness = attr.screenBrightness
            }
        }
        // Math.round maps the float to the nearest Int: 1.0 or 0.6 give 1 and count as full, 0.4
        // gives 0, and the platform's -1 for "no override" gives -1. So only an explicit high
        // brightness sets the flag.
        fullBrightness = null != brightness && Math.round(brightness!!) == 1
        val activity2: WhiteLabelMainActivity? = hostActivity as WhiteLabelMainActivity?
        DisplayUtils.setupStartupWindow(activity2!!)
        // Full-window mode is enabled only for the non-sliding screen, and only when the display
        // attributes request full screen.
        if (!slidingFormat) {
            if (uiConfig!!.isFullScreen) {
                DisplayUtils.enableFullWindow(hostActivity as WhiteLabelMainActivity?)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log2.logger.debug("onViewCreated()")
        // Posting to the list runs the action later on the main thread, not during view creation.
        val action: RunnableAction = RunnableAction(this, 8)
        recyclerView!!.post(action)
        val imageView: ImageView? = logoImage
        if (imageView != null) {
            imageView.setOnTouchListener(TouchActionDispatcher(this, 0))
        }
        // Header binding and button listeners are set only when the site wraps into a Displayable;
        // the secondary button gets a listener only if it is visible after bindItem.
        val siteItem: Displayable? = Displayable.wrap(site)
        if (siteItem != null) {
            bindItem(siteItem)
            val primaryHandler: ClickActionDispatcher = ClickActionDispatcher(this, 0)
            primaryButton!!.setOnClickListener(primaryHandler)
            if (secondaryButton!!.visibility == View.VISIBLE) {
                val clickHandler: ClickActionDispatcher = ClickActionDispatcher(this, 1)
                secondaryButton!!.setOnClickListener(clickHandler)
            }
        }
        val detailView: View = view.findViewById(2131362089)
        // The detail card gets a rounded shape tinted with the theme's card colour; clipping to
        // that outline keeps child views inside the rounded corners.
        val shape = DisplayUtils.createShapeAppearance(64.0f)
        val viewApplication = view.context.applicationContext as WhiteLabelApplication
        shape.setTint(
            viewApplication.dataStore!!.configuration!!.resolver!!.getColor(
                ThemeAttr.cardBase
            )
        )
        detailView.background = shape
        detailView.outlineProvider = ViewOutlineProvider.BACKGROUND
        detailView.clipToOutline = true
        if (slidingFormat) {
            closeButton!!.visibility = View.GONE
        }
        // View attributes without colour changes count as absent. When they do have colour changes
        // they paint the spacer, and the return exits onViewCreated, skipping the default spacer
        // colour below. Otherwise the spacer gets the theme's card colour.
        var attrs: ViewAttributes? = uiConfig!!.viewAttributes
        attrs?.let {
            if (!it.hasColorChanges) {
                attrs = null
            }
            attrs?.let { it2 ->
                it2.applyBackground(spacer)
                return
            }
        }
        val spacerView: View = spacer!!
        val application = whiteLabelApplication!!.applicationContext as WhiteLabelApplication
        spacerView.setBackgroundColor(
            application.dataStore!!.configuration!!.resolver!!.getColor(
                ThemeAttr.cardBase
            )
        )
    }

    companion object {
        @JvmField
        val SITE_ARG: String = "${SiteDetailFragment::class.java.getName()}.site"
        @JvmField
        val SELECT_ARG: String = "${SiteDetailFragment::class.java.getName()}.select"
        @JvmField
        val BARCODE_ARG: String =
            "${SiteDetailFragment::class.java.getName()}.barcode"
        @JvmField
        val SLIDING_FORMAT_ARG: String =
            "${SiteDetailFragment::class.java.getName()}.slidingFormat"
        @JvmField
        val TRANSITION_NAME_ARG: String =
            "${SiteDetailFragment::class.java.getName()}.transitionName"
        @JvmField
        val DISPLAY_ATTRIBUTES_ARG: String =
            "${LoyaltyDetailFragment::class.java.getName()}.key.displayAttributes"
        @JvmField
        val MENU_IMAGE_KEY_ARG: String =
            "${LoyaltyDetailFragment::class.java.getName()}.key.menuImageKey"
    }
}
