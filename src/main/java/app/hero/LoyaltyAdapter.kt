/*
 * Turns a loyalty scheme's detail screen into RecyclerView rows, one per DetailSectionItem.
 * getItemViewType maps each item's section code to a view type through TextBuilder.
 * onCreateViewHolder maps that view type back to a code and builds a holder, and onBindViewHolder
 * fills the row from the owning LoyaltyDetailFragment's displayable. Both methods branch on
 * SectionTypes.caseIndex of the section code. The fragment is read through fragmentRef on each
 * call: when it is gone, binding does nothing and creation returns a holder around an empty View.
 * The fragment also keeps the single map holder and the animators started during binding.
 */
package app.hero

import timber.log.Timber

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.display.DisplayUtils as StatusMessages
import app.factory.ObjectFactory
import app.loyalty.stamp.LoyaltyStampView
import app.loyalty.stamp.Stamp
import app.optin.ui.LoyaltyTrailMapCallback
import app.optin.ui.SimpleViewHolder
import app.push.MyStuffDisplayables
import app.sections.SectionTypes
import app.sectionviews.SectionViewFactory
import app.viewtypes.TextBuilder
import app.wallet.WalletCardBinder
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ConfigurableScrollRecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ClickHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import app.optin.ui.ImageViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeProgress
import com.vallera.branovan.android.client.whitelabel.lib.utils.SchemeCardViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder
import com.vallera.branovan.android.lib.resource.core.Transaction
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.RewardEvent
import com.vallera.branovan.android.sdk.model.RewardOffer
import com.vallera.branovan.android.sdk.model.RewardTier
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.TermsAndConditions
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.vallera.branovan.android.client.whitelabel.lib.R
import java.lang.ref.WeakReference

/**
 * The host passed in is read back as a LoyaltyDetailFragment, so the casts in both the bind and
 * create paths throw for any other fragment type.
 */
class LoyaltyAdapter(homeFragment: BaseDetailFragment<*>) : DetailSectionAdapter(homeFragment) {
    /**
     * The view type is derived from the section code. onCreateViewHolder() reverses this by
     * scanning codes, so both must use the same TextBuilder mapping.
     */
    override fun getItemViewType(i: Int): Int {
        // Every element of items must be a DetailSectionItem; any other type makes this cast throw
        // ClassCastException.
        val sectionItem = this.items[i] as DetailSectionItem
        return TextBuilder.viewTypeFor(sectionItem.section)
    }

    /**
     * Binding reads live state from the fragment, not from the holder, so a rebind always shows
     * the fragment's current displayable. Rows whose case index falls outside 0 to 13 are left
     * untouched.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val value = items[i] as DetailSectionItem
        val logger = Timber.Forest
        logger.d("On bind view holder: %s type: %s", i, value)
        val sectionType = value.section

        // fragmentRef is weak, so this can be null once the fragment is collected, and in that
        // case no branch below runs.
        val homeFragment = fragmentRef.get() as LoyaltyDetailFragment?
        if (homeFragment != null) {
            val displayable = homeFragment.displayable
            val scheme = displayable.item as LoyaltyScheme?
            val itemView = viewHolder.itemView
            // Built once per bind with the theme of the row's context, then shared by the barcode,
            // share, spinner, image-loading, image, heading and transaction-list branches.
            val wrappedScheme = ObjectFactory.buildCardWithTheme(displayable, AppUtils.getThemeHolder(itemView.context))

            when (SectionTypes.caseIndex(sectionType)) {
                0 -> {
                    // The item is cast without a null check and loyaltyPoints is read directly, so
                    // this branch needs a scheme that has loyalty points.
                    val transactionId = (homeFragment.displayable.item as LoyaltyScheme).loyaltyPoints.transactionId
                    // Reads the "barcode" configuration value, which is null when it is not set,
                    // and passes it to bindBarcodeView as the fallback. whiteLabelApplication must
                    // be non-null here and on the next configuration read.
                    val fallback = homeFragment.whiteLabelApplication!!.dataStore.configuration.configuration.getString("barcode", null)
                    val clickListener = TouchActionDispatcher(homeFragment, 0)
                    val statusMessage = StatusMessages.getStatusMessage(homeFragment, itemView.context, homeFragment.displayable)
                    val backgroundColor = ContextCompat.getColor(homeFragment.hostActivity as WhiteLabelMainActivity, 2131099685)
                    val formatBarcode = homeFragment.whiteLabelApplication!!.dataStore.configuration.configuration.getBoolean("formatBarcode", false)
                    val navigator = homeFragment.navigator

                    // Arguments are passed by position, and the literal true is the only
                    // hard-coded flag. The click listener is built with mode 0.
                    DisplayUtils.bindBarcodeView(
                            viewHolder.itemView,
                            transactionId,
                            backgroundColor,
                            fallback,
                            clickListener,
                            formatBarcode,
                            true,
                            navigator,
                            wrappedScheme,
                            statusMessage
                    )
                }
                1 -> {
                    logger.d("Binding stamps ..")
                    logger.d("Stamp url: %s", (homeFragment.displayable.item as LoyaltyScheme).stampImageUrl)
                    itemView.visibility = View.VISIBLE
                    // The inflater uses the host activity rather than the row's parent, so
                    // inflated stamp views take the activity's theme.
                    val inflater = LayoutInflater.from(homeFragment.hostActivity as WhiteLabelMainActivity)
                    val stampsContainer = itemView.findViewById<ViewGroup>(2131362001)
                    logger.i("group type stamps colltype:" + scheme!!.collectionType)
                    val stampView = LoyaltyStampView(inflater, scheme, homeFragment)
                    // The container is emptied first so that a rebind replaces the stamp view
                    // instead of stacking a second one.
                    stampsContainer.removeAllViews()
                    logger.d("getView()")
                    val view = stampView.view
                    // An Android View can have only one parent, and addView throws if the view is
                    // still attached elsewhere. The view is therefore detached from any earlier
                    // container first.
                    val parent = view.parent as ViewGroup?
                    parent?.removeView(view)
                    logger.d("Adding view to stamps container")
                    stampsContainer.addView(view)
                    val stamps = stampView.stamps
                    // The stamp list is rebuilt from scratch on each bind, so stamps from an
                    // earlier scheme state do not remain.
                    stamps.clear()
                    val schemeProgress: LoyaltySchemeProgress?
                    if (scheme.loyaltyPoints != null) {
                        schemeProgress = LoyaltySchemeProgress.fromScheme(scheme)!!
                        logger.d("Calc total show:" + schemeProgress.highestTierPoints)
                        logger.d("Calc total val:" + schemeProgress.pointsTotal)
                        logger.d("Calc round num:" + schemeProgress.currentPoints)
                        logger.d("Calc closed:" + schemeProgress.closedAtBoundary)
                        logger.d("Calc reward:" + schemeProgress.atTierBoundary)
                        logger.d("Calc onetogo:" + schemeProgress.nearTierBoundary)
                        val highestTierPoints = schemeProgress.highestTierPoints
                        val currentPoints = schemeProgress.currentPoints
                        var collected = true
                        var index = 0
                        var collectedCount = 0
                        // One stamp is made per point up to highestTierPoints. With
                        // highestTierPoints 5 and currentPoints 3, indices 0 to 2 raise
                        // collectedCount to 3 and stay collected, while indices 3 and 4 fail the
                        // check and are not collected.
                        while (index < highestTierPoints) {
                            if (collectedCount < currentPoints) {
                                collectedCount++
                            } else {
                                collected = false
                            }
                            logger.d("Adding stamp:" + index + " collected:" + collected)
                            var stampImageUrl = scheme.stampImageUrl
                            val nextIndex = index + 1
                            val tierIndexByPoints = schemeProgress.tierIndexByPoints
                            val rewardTier: RewardTier?
                            if (tierIndexByPoints.containsKey(nextIndex)) {
                                rewardTier = schemeProgress.scheme.rewardTiers[tierIndexByPoints[nextIndex] as Int]
                            } else {
                                rewardTier = null
                            }
                            val autoTrigger: Boolean
                            val name: String?
                            val pointValue: Int
                            if (rewardTier != null) {
                                // A reward offer on the tier may replace the stamp image.
                                for (event: RewardEvent in rewardTier.rewardEvents) {
                                    val rewardOffer: RewardOffer? = event.rewardOffer
                                    // Each offer with an image overwrites the previous choice, so
                                    // when several events carry one, the last event's image is
                                    // used.
                                    if (rewardOffer != null && rewardOffer.stampImageUrl != null) {
                                        stampImageUrl = rewardOffer.stampImageUrl
                                    }
                                }
                                autoTrigger = rewardTier.isAutoTrigger
                                pointValue = rewardTier.pointValue
                                name = rewardTier.name
                            } else {
                                // A point with no tier behind it defaults to auto-triggered, with
                                // pointValue 0 and no name.
                                autoTrigger = true
                                pointValue = 0
                                name = null
                            }
                            // Once the scheme is full, with currentPoints equal to
                            // highestTierPoints, every stamp counts as triggered whatever its
                            // tier's autoTrigger says.
                            val triggered = if (currentPoints == highestTierPoints) true else autoTrigger
                            // The stamp id is its zero-based index as text. The image URL is
                            // force-unwrapped, so this throws when neither the scheme nor any
                            // matching offer supplies one.
                            val stamp = Stamp(index.toString(), stampImageUrl!!, collected, triggered, pointValue, name)
                            stamps.add(stamp)
                            // In auto-fill mode only the first stamp is added; it is marked
                            // pending and the loop ends there.
                            if (stampView.isAutoFill) {
                                stamp.pending = true
                                break
                            }
                            index = nextIndex
                            // collected is reset here so that the collectedCount check alone
                            // decides the next stamp's state.
                            collected = true
                        }
                    } else {
                        schemeProgress = null
                    }
                    val adapter = stampView.adapter
                    if (schemeProgress != null) {
                        // The segment index comes from pointsTotal, not currentPoints, and the
                        // segment count comes from highestTierPoints.
                        adapter.segmentIndex = schemeProgress.pointsTotal
                        adapter.segmentTotal = schemeProgress.highestTierPoints
                    }
                    adapter.notifyDataSetChanged()
                    // The weak reference does not keep the fragment alive, so the stamp view's
                    // reference can turn null after the fragment is released.
                    stampView.parentRef = WeakReference(homeFragment)
                    stampsContainer.invalidate()
                    val wrap = Displayable.wrap(scheme)
                    AppUtils.dispatchViewClick(ObjectFactory.buildCard(inflater.context, wrap), itemView)
                }
                2 -> {
                    logger.d("Binding map view now...")
                    // mapHolder is set by onCreateViewHolder's map branch, and the force-unwrap
                    // throws if binding reaches this branch before that holder has been created.
                    val mapView = homeFragment.mapHolder!!.mapView
                    val mapScheme = homeFragment.displayable.item as LoyaltyScheme?
                    logger.d("Updating()")
                    // onCreateViewHolder() issues the same update when it creates the holder. Each rebind repeats
                    // it with the current scheme.
                    mapView.getMapAsync(MapUpdateTask(2, mapView, mapScheme))
                }
                3 -> {
                    val terms = MyStuffDisplayables.createTerms(viewHolder as WhiteLabelViewHolder, homeFragment.displayable, homeFragment, null)
                    (terms.holder as WhiteLabelViewHolder).headerContainer.visibility = View.GONE
                    val termsScheme = homeFragment.displayable.item as LoyaltyScheme
                    val termsAndConditions: TermsAndConditions? = termsScheme.termsAndConditions
                    val termsHolder = terms.holder as WhiteLabelViewHolder
                    // Details are shown, capped at two lines, with an action-button listener only
                    // when terms exist and their details are non-empty. Otherwise the title,
                    // details, button and divider are all hidden.
                    if (termsAndConditions != null && !android.text.TextUtils.isEmpty(termsScheme.termsAndConditions.details)) {
                        termsHolder.detailView.setMaxLines(2)
                        terms.setDetails((homeFragment.displayable.item as LoyaltyScheme).termsAndConditions.details)
                        val clickListener = WalletClickListener(this, homeFragment, terms, 1)
                        termsHolder.actionButton.setOnClickListener(clickListener)
                    } else {
                        termsHolder.titleView.visibility = View.GONE
                        termsHolder.detailView.visibility = View.GONE
                        termsHolder.actionButton.visibility = View.GONE
                        termsHolder.dividerView.visibility = View.GONE
                    }
                }
                4 -> {
                    // The first string is used only when exactly one displayable exists; zero or
                    // several displayables get the second.
                    val title = if (homeFragment.displayables.size == 1)
                        AppUtils.getThemeString(application, 2131886306)
                    else
                        AppUtils.getThemeString(application, 2131886307)
                    val titleView = itemView.findViewById<TextView>(2131362115)
                    val divider = itemView.findViewById<View>(2131362367)
                    // ColorUtils.setAlphaComponent takes an alpha from 0 to 255, so 26 leaves the
                    // secondary text color at about 10 percent opacity.
                    divider.setBackgroundColor(ColorUtils.setAlphaComponent(AppUtils.getThemeHolder(divider.context).getColor(ThemeAttr.textSecondary), 26))
                    titleView.text = title
                    titleView.setTextColor(AppUtils.getThemeHolder(titleView.context).getColor(ThemeAttr.textPrimary))
                }
                5 -> {
                    val cardHolder = viewHolder as SchemeCardViewHolder
                    // The site comes from this row's own item, not from the fragment's
                    // displayable, so each card row binds its own site.
                    val site: Site = value.displayable.site2
                    val siteDisplayable = Displayable.wrap(site)
                    val clickListener = WalletClickListener(homeFragment, siteDisplayable, scheme)
                    cardHolder.container.setOnClickListener(clickListener)
                    val siteItems = homeFragment.displayables
                    // The check reads the fragment adapter's item list. The compared position is i
                    // minus one less than the number of displayables: with three displayables at
                    // position 5 it reads item 3, and with one displayable it reads item i itself.
                    val sectionItems = homeFragment.adapter!!.items
                    // Hide the logo of a card that is followed by a section of type 6.
                    if (!siteItems.isEmpty() && i - (siteItems.size - 1) >= 0
                            && (sectionItems[i - (siteItems.size - 1)] as DetailSectionItem).section == 6) {
                        cardHolder.logoImage.visibility = View.INVISIBLE
                    } else {
                        cardHolder.logoImage.visibility = View.VISIBLE
                    }
                    WalletCardBinder.bind(cardHolder, Displayable.wrap(site), homeFragment)
                }
                6 -> {
                    val schemeDisplayable = homeFragment.displayable
                    itemView.findViewById<View>(2131361952)
                        .setOnClickListener(ClickHandler(homeFragment, schemeDisplayable))
                    AppUtils.dispatchViewEvent(wrappedScheme, itemView, 2131362420)
                }
                7 -> {
                    // The spinner is bound only when the SDK has a consumer; otherwise the row
                    // keeps whatever it last showed.
                    if (application.sdk.consumer != null) {
                        val animator: ValueAnimator = DisplayUtils.bindSpinnerView(itemView,
                                application.sdk.consumer!!.membershipNumber, wrappedScheme)
                        // The fragment's animators list must be non-null. Entries are weak
                        // references, so an animator can be collected without being removed from
                        // the list.
                        homeFragment.animators!!.add(WeakReference(animator))
                    }
                }
                8 -> {
                    if (application.sdk.consumer != null) {
                        val animator: ValueAnimator = DisplayUtils.bindImageLoadingView(itemView,
                                application.sdk.consumer!!.imageUrl, wrappedScheme)
                        homeFragment.animators!!.add(WeakReference(animator))
                    }
                }
                9 -> {
                    val imageHolder = viewHolder as ImageViewHolder
                    val blahDetailsDisplayable = MyStuffDisplayables.createImage(imageHolder, homeFragment.displayable.imageUrl2, homeFragment, application.userAgent)
                    val imageView = imageHolder.view
                    // The share listener is attached only when createImage returns a displayable,
                    // but dispatchViewClick runs in both cases.
                    if (blahDetailsDisplayable != null) {
                        imageView.setOnClickListener(ShareClickListener2(homeFragment, 1))
                    }
                    AppUtils.dispatchViewClick(wrappedScheme, imageView)
                }
                10 -> {
                    (viewHolder as LoyaltyBalanceRow).bind(homeFragment.displayable.item as LoyaltyScheme?)
                }
                11 -> {
                    val titleView = itemView.findViewById<TextView>(2131362115)
                    titleView.text = homeFragment.getLocalizedString(2131886340)
                    titleView.setTextColor(AppUtils.getThemeHolder(titleView.context).getColor(ThemeAttr.textPrimary))
                    AppUtils.dispatchViewClick(wrappedScheme, itemView)
                }
                12 -> {
                    val listHolder = viewHolder as ListSectionViewHolder
                    val transactionHistory: List<Transaction>? = (homeFragment.displayable.item as LoyaltyScheme).transactionHistory
                    val titleView = listHolder.title
                    val recyclerView: ConfigurableScrollRecyclerView? = listHolder.recyclerView
                    // A non-empty history hides the title and shows the list; a null or empty
                    // history shows the title and hides the list.
                    if (transactionHistory != null && !transactionHistory.isEmpty()) {
                        titleView?.visibility = View.GONE
                        // Both custom and nested scrolling are turned off, so the inner list does
                        // not scroll on its own inside the outer one.
                        recyclerView?.scrollingEnabled = false
                        recyclerView?.setNestedScrollingEnabled(false)
                        recyclerView?.visibility = View.VISIBLE
                        // The inner adapter is reused across rebinds, and the layout manager is
                        // attached only when that adapter is first created.
                        var existing = recyclerView?.adapter as? TransactionsAdapter
                        if (existing == null) {
                            existing = TransactionsAdapter()
                            recyclerView?.adapter = existing
                            recyclerView?.layoutManager = LinearLayoutManager(itemView.context)
                        }
                        val existingTransactions = existing.transactions
                        // The contents are replaced, not appended, so rebinding the same row does
                        // not duplicate transactions.
                        existingTransactions.clear()
                        existingTransactions.addAll(transactionHistory)
                        existing.notifyDataSetChanged()
                    } else {
                        titleView?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    }
                    wrappedScheme.applyBackgroundToChild(itemView, 2131362420)
                }
                13 -> {
                    (viewHolder as LoyaltyPointsViewHolder).bind(homeFragment.displayable.item as LoyaltyScheme?)
                }
                else -> {}
            }
        }
    }

    /**
     * i is the parent RecyclerView and i2 is the view type from getItemViewType.
     */
    override fun onCreateViewHolder(i: ViewGroup, i2: Int): RecyclerView.ViewHolder {
        // Find the section code whose view type matches; 0 when none does.
        var selected = 0
        // The first code whose view type matches is taken. If two codes map to the same type, the
        // earlier code in allCodes decides the holder.
        val types = SectionTypes.allCodes(14)
        for (code in types) {
            if (TextBuilder.viewTypeFor(code) == i2) {
                selected = code
                break
            }
        }
        val inflater = LayoutInflater.from(i.context)
        val homeFragment = fragmentRef.get() as LoyaltyDetailFragment?
        var holder: RecyclerView.ViewHolder? = null
        // A code of 0 is treated as no match, so code 0, an unmatched type, or a released fragment
        // all fall through to the empty-View holder below.
        if (homeFragment != null && selected != 0) {
            when (SectionTypes.caseIndex(selected)) {
                0 -> {
                    val view = inflater.inflate(2131558448, i, false)
                    holder = SimpleViewHolder(view)
                }
                1 -> {
                    val view = inflater.inflate(2131558461, i, false)
                    holder = BaseViewHolder(view)
                }
                2 -> {
                    // The map view is built, started with onCreate(null) and onResume, and given
                    // empty site and marker maps only on the first creation. After that, the
                    // holder stored on the fragment is reused.
                    if (homeFragment.mapHolder == null) {
                        val mapHolderView = inflater.inflate(2131558462, i, false)
                        val mapHolder = DetailMapHolder(mapHolderView)
                        val mapView = mapHolderView.findViewById<LoyaltyTrailMapView>(2131362005)
                        mapHolder.mapView = mapView
                        mapView.onCreate(null)
                        mapView.onResume()
                        mapView.sites = HashMap<Any?, Any?>()
                        mapView.siteMarkers = HashMap<Any?, Any?>()
                        mapView.getMapAsync(LoyaltyTrailMapCallback(mapView, application))
                        mapView.setNavigator(homeFragment.presenter)
                        homeFragment.mapHolder = mapHolder
                    } else {
                        val logger = Timber.Forest
                        val existingHolder = homeFragment.mapHolder!!
                        logger.d("Mapview exists")
                        logger.d("Mapview parent:" + existingHolder.itemView.parent)
                        // The reused holder may still be attached to an earlier RecyclerView and
                        // must be detached before it is returned, because a View cannot have two
                        // parents.
                        if (existingHolder.itemView.parent != null) {
                            logger.d("Map view removing view ...")
                            (existingHolder.itemView.parent as ViewGroup).removeView(existingHolder.itemView)
                        }
                        val mapHolderContainer = existingHolder.itemView as ViewGroup
                        logger.d("Removing view map view holder")
                        // The map view is removed and added back to its own container, which puts
                        // it last among the container's children.
                        mapHolderContainer.removeView(existingHolder.mapView)
                        logger.d("Adding mapholder mapview")
                        mapHolderContainer.addView(existingHolder.mapView)
                        val state = existingHolder.mapView.state
                        logger.d("Existing mapview state:" + state)
                        // onResume is called again only when the map view's state ordinal is not
                        // 2.
                        if (state.ordinal != 2) {
                            existingHolder.mapView.onResume()
                        }
                    }
                    val mapView = homeFragment.mapHolder!!.mapView
                    val scheme = homeFragment.displayable.item as LoyaltyScheme?
                    Timber.d("Updating()")
                    mapView.getMapAsync(MapUpdateTask(2, mapView, scheme))
                    // The same holder instance is returned on every creation, so only one map row
                    // can be attached at a time.
                    holder = homeFragment.mapHolder
                }
                3 -> {
                    val spacer = SectionViewFactory.createSpacer(inflater, i)
                    holder = spacer
                    val spacerView = spacer.itemView
                    val layoutParams = spacerView.layoutParams as RecyclerView.LayoutParams
                    var hasSection3 = false
                    for (item in items) {
                        if ((item as DetailSectionItem).section == 3) {
                            hasSection3 = true
                            break
                        }
                    }
                    if (hasSection3) {
                        // LayoutParams margins are in pixels. This starts the bottom margin at 150
                        // when any item has section code 3 and keeps the layout's margin
                        // otherwise.
                        layoutParams.bottomMargin = 150
                    }
                    // Extra margin only when no section of type 6 is present.
                    var hasSection6 = false
                    for (item in items) {
                        if ((item as DetailSectionItem).section == 6) {
                            hasSection6 = true
                            break
                        }
                    }
                    if (!hasSection6) {
                        // The extra 150 adds to whatever was set above: an item with code 3 and no
                        // item with code 6 gives 300, both present gives 150, and neither present
                        // gives the layout's margin plus 150.
                        layoutParams.bottomMargin += 150
                    }
                    spacerView.layoutParams = layoutParams
                }
                4 -> {
                    val title = inflater.inflate(2131558474, i, false)
                    holder = BaseViewHolder(title)
                }
                5 -> {
                    holder = SectionViewFactory.createCard(inflater, i)
                }
                6 -> {
                    val share = inflater.inflate(2131558459, i, false)
                    holder = BaseViewHolder(share)
                }
                7 -> {
                    val title = inflater.inflate(2131558451, i, false)
                    holder = BaseViewHolder(title)
                }
                8 -> {
                    val value1 = inflater.inflate(2131558452, i, false)
                    holder = BaseViewHolder(value1)
                }
                9 -> {
                    holder = ImageViewHolder(inflater.inflate(2131558493, i, false))
                }
                10 -> {
                    holder = LoyaltyBalanceRow(i)
                }
                11 -> {
                    val title = inflater.inflate(2131558474, i, false)
                    holder = BaseViewHolder(title)
                }
                12 -> {
                    holder = ListSectionViewHolder(i)
                }
                13 -> {
                    holder = LoyaltyPointsViewHolder(i)
                }
                else -> {}
            }
        }

        // A holder around a bare View keeps RecyclerView from receiving null, and the bind path
        // leaves it empty for any case it does not handle.
        if (holder == null) {
            val view3 = View(i.context)
            holder = BaseViewHolder(view3)
        }
        return holder
    }

    /**
     * notifyDataSetChanged() is called at most once, and only when some item has section code 1.
     * The scan stops at the first match.
     */
    override fun applyBrightness() {
        for (sectionItem in items) {
            if ((sectionItem as DetailSectionItem).section == 1) {
                notifyDataSetChanged()
                break
            }
        }
    }
}
