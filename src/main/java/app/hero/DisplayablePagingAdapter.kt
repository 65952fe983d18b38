/*
 * Feeds a RecyclerView with reward cards built from the shared displayables list. getItemViewType
 * picks a type per row: quest offers get one type, other items another, and a placeholder type is
 * used when the list is empty. onCreateViewHolder and onBindViewHolder must both read the same
 * card-layout setting. When the image sits on the left, rows are Compose cards. Otherwise they are
 * inflated XML cards, which an OptInBinder resets and then fills from an offer, loyalty scheme or
 * site. Binding only happens while the weakly held RewardListFragment still exists and is added.
 */
package app.hero

import timber.log.Timber

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.Typeface as ComposeTypeface
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.CardLayout
import com.vallera.branovan.android.client.whitelabel.lib.model.CardLayoutLoader
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ComposeViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayableViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.OptInBinder
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import app.factory.ObjectFactory
import app.core.ModeWrapper
import app.listitem.ListItemTheme
import java.lang.ref.WeakReference

// View types: 0 = placeholder, 1 = offer card, 2 = quest card
class DisplayablePagingAdapter(fragment: RewardListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only logs creation; the adapter does not load any data itself.
     */
    init {
        Timber.i("initializing base paging adapter...")
    }

    /**
     * Rows are kept in this order; getItemViewType and onBindViewHolder index it by position, so it must change only together
     * with a notification to the adapter.
     */
    @JvmField val displayables: ArrayList<Displayable> = ArrayList()
    /**
     * A weak reference keeps the adapter from holding the fragment alive. Each bind calls get()
     * and skips the work when it returns null.
     */
    @JvmField val fragmentRef: WeakReference<RewardListFragment> = WeakReference(fragment)
    @JvmField var pending = false

    override fun getItemCount(): Int {
        return displayables.size
    }

    /**
     * Returns 0 when the list is empty, so an out-of-range position is never indexed. Otherwise it
     * returns 2 when AppUtils.isQuestOffer matches the item and 1 for anything else. For example,
     * a quest item at position 3 gives 2, and onCreateViewHolder then inflates the quest card
     * layout for it.
     */
    override fun getItemViewType(position: Int): Int {
        if (displayables.size == 0) {
            return 0
        }
        val displayable = displayables[position]
        return if (AppUtils.isQuestOffer(displayable)) 2 else 1
    }

    /**
     * Binds only rows of type 1 or 2; placeholder holders are left as inflated. Nothing changes
     * unless the fragment is still referenced and isAdded, so a detached fragment leaves a
     * recycled view showing whatever it last held.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val log = Timber
        log.d("Binding view for position: %s", position)
        if (listOf(1, 2).contains(getItemViewType(position))) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded) {
                val displayable = displayables[position]
                log.d("Displayable for binding: %s", displayable)
                // onCreateViewHolder chooses the holder class with the same card layout check, so the casts below
                // only hold while both read the same settings.
                val cardLayout = CardLayoutLoader.getCardLayout(
                    AppVersionUtils.getWhiteLabelApplication(holder.itemView.context).dataStore.configuration)
                // Taking the LEFT branch means onCreateViewHolder returned a ComposeViewHolder, so
                // the cast on the next lines succeeds.
                if (cardLayout.imagePosition == CardLayout.ImagePosition.LEFT) {

                    val composeHolder = holder as ComposeViewHolder
                    // The click listener gets the weak fragment reference rather than the
                    // fragment, so a composed card does not pin the fragment either.
                    val listener = OfferClickListener2(fragmentRef, displayable)
                    val composeView = composeHolder.composeView
                    val context = composeView.context
                    val themeHolder =
                        (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    // Text and background colours are read from the theme resolver on every bind
                    // and converted to Compose colours, so a card always uses the current
                    // configuration.
                    val textColour = ComposeColor(themeHolder.getColor(ThemeAttr.textSecondary))
                    val backgroundColour = ComposeColor(themeHolder.getColor(ThemeAttr.cardBase))
                    // The loaded typeface may be null. In that case the card falls back to
                    // FontFamily.Default instead of failing.
                    val typeface = ModeWrapper(context, 7).typefaceLazy.value as Typeface?
                    val fontFamily: FontFamily =
                        if (typeface != null) FontFamily(ComposeTypeface(typeface)) else FontFamily.Default
                    val progressTheme = ObjectFactory.createProgressTheme(context)
                    val cardTheme = ListItemTheme(textColour, backgroundColour, fontFamily, progressTheme)
                    // setContent replaces whatever the recycled ComposeView showed before with a
                    // card for the current displayable.
                    composeView.setContent {
                        app.listitem.DisplayableRewardCard(displayable, cardTheme, listener, composeHolder)
                    }
                    // Returning here skips the XML-card path below entirely.
                    return
                }
                else {

                    val defaultDisplayableViewHolder = holder as DisplayableViewHolder
                    // Wraps the row item in a fresh Displayable. It is null only when the row
                    // itself is null, and then no populator is built.
                    val containingScreen =
                        if (displayable != null) Displayable.wrap(displayable.item) else null
                    val isBaseFragment =
                        BaseFragment::class.java.isAssignableFrom(fragment.javaClass)
                    val activityNull = fragment.activity == null
                    // Binding requires the fragment to be a BaseFragment subclass with an attached
                    // activity. If either check fails, only a warning is logged and the populator
                    // stays null. Both populator blocks are then skipped, and the recycled row
                    // keeps its previous contents.
                    val canBind = isBaseFragment && !activityNull
                    if (!canBind) {
                        log.w(
                            "Cannot initialize branovan resource displayable view populator, isBaseFragment: "
                                    + isBaseFragment + " fragmentClass: " + fragment.javaClass
                                .name + " isFragmentActivityNull:" + activityNull
                        )
                    }
                    val populator: OptInBinder? =
                        if (canBind && containingScreen != null) OptInBinder(
                            defaultDisplayableViewHolder,
                            containingScreen,
                            fragment
                        ) else null

                    if (populator != null) {
                        val screen = containingScreen!!
                        val views = populator.views
                        // Reset every field before binding the new item
                        val nameText = views.nameText
                        nameText.text = null
                        nameText.visibility = View.GONE
                        val descriptionText = views.descriptionText
                        descriptionText.text = null
                        descriptionText.visibility = View.GONE
                        DisplayableViewHolder.hide(views.infoContainer)
                        val expiryText = views.expiryText
                        expiryText.text = null
                        expiryText.visibility = View.GONE
                        val locationText = views.locationText
                        locationText.text = null
                        locationText.visibility = View.GONE
                        nameText.text = null
                        nameText.visibility = View.GONE
                        val stampCurrentText = views.stampCurrentText
                        stampCurrentText.text = null
                        stampCurrentText.visibility = View.GONE
                        val stampTotalText = views.stampTotalText
                        stampTotalText.text = null
                        stampTotalText.visibility = View.GONE
                        val pointsText = views.pointsText
                        pointsText.text = null
                        pointsText.visibility = View.GONE
                        val titleText = views.titleText
                        titleText.text = null
                        titleText.visibility = View.GONE
                        DisplayableViewHolder.hide(views.fab)
                        DisplayableViewHolder.hide(views.stampContainer)
                        DisplayableViewHolder.hide(views.pointsContainer)
                        val subtitleText = views.subtitleText
                        DisplayableViewHolder.hide(subtitleText)
                        DisplayableViewHolder.hide(views.dividerView)
                        DisplayableViewHolder.hide(views.accentView)
                        val logoImage = views.logoImage
                        // Unlike the other fields, the logo image is made visible rather than
                        // hidden, because every XML card shows its image.
                        logoImage.visibility = View.VISIBLE
                        val application = populator.app
                        val themeHolder =
                            (application.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                        // The themed card attributes supply the overlay colour, the validity title
                        // and the validity date string used further down.
                        val attributes = ObjectFactory.buildCardWithTheme(populator.displayable, themeHolder)
                        val logoThemeHolder =
                            (logoImage.context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                        // The image background gets the card base colour, so transparent areas of
                        // a loaded image show the card colour.
                        logoImage.setBackgroundColor(logoThemeHolder.getColor(ThemeAttr.cardBase))
                        val overlayView = views.overlayView
                        overlayView.setBackgroundColor(attributes.contentBackgroundColor)
                        // The host fragment comes from the populator's weak reference and may be
                        // null. The image-height step dereferences it with !!, while later steps
                        // check it first.
                        val hostFragment = populator.activity.get() as Fragment?
                        if (!AppUtils.isQuestOffer(screen)) {
                            // Image height follows the configured card aspect ratio
                            val height = (DisplayUtils.getScreenSize(application).x
                                    - hostFragment!!.resources.getDimension(R.dimen.card_horizontal_margin) * 2.0f)
                                .toInt() / application.dataStore.configuration.aspectRatio
                            // Worked example: a screen 1080 px wide with a 16 px horizontal margin
                            // gives 1080 − 32 = 1048. With an aspect ratio of 2.0 that makes the
                            // image 524 px tall. Quest cards skip this step and keep their layout
                            // height.
                            val layoutParams = logoImage.layoutParams
                            if (layoutParams != null) {
                                layoutParams.height = height.toInt()
                            }
                        }
                        // Asks for the single nearest item among the app's sites at the current
                        // location. The first result's site is used, and when there are no results
                        // the card falls back to the item's own site.
                        val sites = screen.getNearbyItems(
                            1,
                            application.dataStore.sites,
                            application.locationProvider.location
                        )
                        val site: Site? =
                            if (!sites.isEmpty()) (sites[0] as Displayable).site2 else screen.site
                        var name: String? = screen.name
                        // Sites measure distance from their resolved location; every other kind
                        // uses location3. A formatted distance D becomes "D " followed by the unit
                        // label, and a missing distance gives null text.
                        val distance = AppUtils.formatDistanceFromUser(
                            application,
                            if (screen.isSite && site != null) site.location else screen.location3
                        )
                        val distanceText =
                            if (distance != null) "$distance " + AppUtils.getDistanceUnitLabel(application) else null
                        val resources = application.resources
                        val item = screen.item
                        val description: String?
                        val siteDetails: String?
                        val title: String?
                        val imageUri: String?
                        if (screen.isOffer) {
                            val offer = item as Offer
                            imageUri = offer.imageUri
                            // An offer without a site gets empty details instead of calling
                            // buildSiteFieldValues.
                            siteDetails = if (site != null) AppUtils.buildSiteFieldValues(
                                populator,
                                site,
                                resources.getStringArray(R.array.site_info_labels).asList()
                            ) else ""
                            description = offer.description
                            title = attributes.validityTitle
                        } else if (screen.isLoyaltyScheme) {
                            val scheme = item as LoyaltyScheme
                            imageUri = scheme.cardImageUrl
                            description = scheme.description
                            // A loyalty scheme with points binds the opt-in here, but only while
                            // the host fragment is still added.
                            if (screen.hasPoints() && hostFragment != null && hostFragment.isAdded) {
                                log.d("Setting up opt in for saved item")
                                populator.bindOptIn(hostFragment)
                                log.d("Set up opt in for saved item")
                            }
                            siteDetails = AppUtils.buildSiteFieldValues(
                                populator,
                                site,
                                resources.getStringArray(R.array.site_info_labels).asList()
                            )
                            title = attributes.validityTitle
                        } else if (screen.isSite && site != null) {
                            imageUri = site.imageUrl
                            siteDetails = AppUtils.buildSiteFieldValues(
                                populator,
                                site,
                                resources.getStringArray(R.array.site_info_labels).asList()
                            )
                            description = ""
                            title = null
                            // Site cards clear the name, leaving the card to show the site
                            // details.
                            name = null
                        } else {
                            description = ""
                            siteDetails = ""
                            imageUri = null
                            title = null
                        }
                        // Image loading is wrapped so that an exception is only logged, and the
                        // rest of the card is still bound.
                        try {
                            if (imageUri != null && imageUri != "") {
                                // GIFs load through the application context. Other images load
                                // through the host fragment, so when that fragment is null a
                                // non-GIF image is not requested at all.
                                if (AppUtils.isGifUrl(imageUri)) {
                                    AppUtils.loadImageWithContext(
                                        logoImage.context.applicationContext,
                                        AppUtils.userAgentGlideUrl(
                                            application.getUserAgent(),
                                            AppUtils.appendImageWidth(imageUri, 1.0)!!
                                        ),
                                        logoImage
                                    )
                                } else if (hostFragment != null) {
                                    AppUtils.loadImageUrl(
                                        hostFragment,
                                        AppUtils.userAgentGlideUrl(
                                            application.getUserAgent(),
                                            AppUtils.appendImageWidth(imageUri, 1.0)!!
                                        ),
                                        logoImage
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            Timber.w(e, "Exception thrown while trying to load displayable image")
                        }
                        val cardView = views.cardView
                        val cardThemeHolder =
                            (cardView.context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                        // A card base colour with alpha below 255 counts as transparent. For
                        // example, alpha 128 sets elevation to 0 so no shadow shows through.
                        var transparentCard = Color.alpha(cardThemeHolder.getColor(ThemeAttr.cardBase)) < 255
                        if (application.dataStore.configuration.aspectRatio <= 1.0) {
                            // Overlay sits on the bottom of the image instead of below it
                            val layoutParams = overlayView.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.removeRule(RelativeLayout.BELOW)
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.logo_image_view)
                            overlayView.layoutParams = layoutParams
                            // Once the overlay is moved onto the image, the card is no longer
                            // treated as transparent, so an aspect ratio of 1.0 or less always
                            // keeps the elevation.
                            transparentCard = false
                        }
                        if (transparentCard) {
                            cardView.cardElevation = 0.0f
                        }
                        DisplayUtils.setTextOrHide(views.nameText, name, true)
                        DisplayUtils.setTextOrHide(descriptionText, description, true)
                        DisplayUtils.setTextOrHide(expiryText, siteDetails, true)
                        DisplayUtils.setTextOrHide(locationText, distanceText, true)
                        DisplayUtils.setTextOrHide(titleText, title, true)
                        // The date string is shown only when a validity title exists, so the
                        // subtitle never appears without its title.
                        val subtitle = if (attributes.validityTitle != null) attributes.validityDateDisplayStr else null
                        DisplayUtils.setTextOrHide(subtitleText, subtitle, true)
                        // Every non-site card binds the opt-in here, and only while the host
                        // fragment is still added.
                        if (!populator.displayable.isSite && hostFragment != null && hostFragment.isAdded) {
                            populator.bindOptIn(hostFragment)
                        }
                    }

                    // Runs after the content is filled, for the same non-null populator. It wires
                    // click handling and per-row view settings.
                    if (populator != null) {
                        val listener = OfferClickListener2(fragmentRef, displayable)
                        val views = populator.views
                        views.itemView.setOnClickListener(listener)
                        views.descriptionText.visibility = View.GONE
                        views.descriptionText.text = null
                        // Appending the position keeps transition names distinct between rows. For
                        // example, key K at position 4 gives "K4".
                        val transitionName = displayable.key + position
                        views.logoImage.transitionName = transitionName
                        val app = fragment.whiteLabelApplication
                        // The siteDetailsEnabled flag defaults to false when it is absent. When it
                        // is set, the info container is shown and the name is limited to one line.
                        if (app != null && app.dataStore.configuration.configuration.getBoolean(
                                "siteDetailsEnabled",
                                false
                            )
                        ) {
                            views.infoContainer.visibility = View.VISIBLE
                            views.nameText.setLines(1)
                        }
                        // Only offers marked as reward offers get a stamp listener on the fab.
                        // That listener also receives the card view found in the holder.
                        if (displayable.isOffer) {
                            val offer = displayable.item
                            if ((offer as Offer).isRewardOffer) {
                                val cardView = defaultDisplayableViewHolder.itemView.findViewById<View>(R.id.card_view)
                                val stampClickListener =
                                    StampRewardClickListener(fragment, displayable, cardView)
                                views.fab.setOnClickListener(stampClickListener)
                            }
                        }
                    }
                }
            }
        }
        log.d("Bound view for position: %s", position)
    }

    /**
     * For types 1 and 2, the card layout's image position selects either a Compose holder or an
     * XML holder. onBindViewHolder casts to the same choice. XML layouts are chosen per type, and
     * any other type gets the hint card inside a BaseViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, displayableType: Int): RecyclerView.ViewHolder {

        if (setOf(1, 2).contains(displayableType)) {
            val cardLayout = CardLayoutLoader.getCardLayout(AppVersionUtils.getWhiteLabelApplication(viewGroup.context).dataStore.configuration)
            if (cardLayout.imagePosition == CardLayout.ImagePosition.LEFT) {
                // Inflate the composable
                val composeView = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_card_compose, viewGroup, false) as ComposeView
                return ComposeViewHolder(composeView)
            }
            else {
                val layoutId = when (displayableType) {
                    2 -> {
                        R.layout.list_item_quest_card2
                    }

                    1 -> {
                        R.layout.list_item_reward_card2
                    }

                    else -> {
                        R.layout.list_item_quest_card2
                    }
                }

                val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
                // Each view is looked up once here and stored on the holder. Binding then reads
                // these fields directly, and the reset steps in onBindViewHolder expect every one
                // of them to be found in the inflated layout.
                val holder = DisplayableViewHolder(view)
                holder.cardView = view.findViewById(R.id.card_view)
                holder.overlayView = view.findViewById(R.id.overlay)
                holder.descriptionText = view.findViewById(R.id.description_text_view)
                holder.stampCurrentText = view.findViewById(R.id.stamp_current_text_view)
                holder.nameText = view.findViewById(R.id.name_text_view)
                holder.stampContainer = view.findViewById(R.id.stamp_container)
                view.findViewById<ViewGroup>(R.id.attributes_container)
                holder.infoContainer = view.findViewById(R.id.info_container)
                holder.fab = view.findViewById(R.id.fab)
                holder.locationText = view.findViewById(R.id.location_text_view)
                holder.expiryText = view.findViewById(R.id.expiry_text_view)
                holder.logoImage = view.findViewById(R.id.logo_image_view)
                holder.stampTotalText = view.findViewById(R.id.stamp_total_text_view)
                holder.titleText = view.findViewById(R.id.attributes_container_title_text_view)
                holder.subtitleText = view.findViewById(R.id.attributes_container_sub_title_text_view)
                view.findViewById<Button>(R.id.primary_button)
                holder.dividerView = view.findViewById(R.id.divider)
                view.findViewById<Button>(R.id.secondary_button)
                holder.accentView = view.findViewById(R.id.accent)
                holder.pointsContainer = view.findViewById(R.id.points_container)
                holder.pointsView = view.findViewById(R.id.points_view)
                holder.pointsText = view.findViewById(R.id.points_text_view)
                return holder
            }
        }
        else {
            // Used for type 0, the placeholder that getItemViewType returns for an empty list.
            val layoutId = R.layout.list_item_hint_card2
            val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
            return BaseViewHolder(view)
        }
    }

}
