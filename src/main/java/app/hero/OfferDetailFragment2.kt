/*
 * Shows an offer's detail screen as an ordered list of typed section specs, built from a
 * Displayable whose item is an Offer. onCreate reads the displayable, display attributes and
 * screen tag from the bundle that newInstance2 writes, and creates the where and objective lists
 * that getItems fills later, so onCreate must run before getItems. onResume registers the wallet
 * listener, looks the offer up in the "list.mystuff" wallet list, may swap displayable for the
 * wallet copy, and rebinds; onPause removes that listener. The item callbacks replace displayable
 * while holding lock.
 */
package app.hero

import android.os.Bundle
import android.view.View
import app.actions.DataUpdateListener
import app.config.WalletSearchListener
import app.display.DisplayUtils
import androidx.recyclerview.widget.RecyclerView
import app.optin.ui.ItemSpacingDecoration
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferAvailabilities
import com.vallera.branovan.android.sdk.model.OfferStatus
import com.vallera.branovan.android.sdk.model.WalletItem
import timber.log.Timber
import java.util.Arrays

/**
 * Implements the detail screen.
 */
class OfferDetailFragment2 : BaseDetailFragment<MapMarkerSpec>() {

    /**
     * Monitor held by onItemDeleted and setDisplayable while they replace displayable.
     */
    val lock = Any()

    /**
     * The offer being shown. Most methods read it with !!, so it must be set before use. onCreate
     * loads it from the arguments only when it is still null, so a value set earlier is kept.
     */
    @JvmField
    var displayable: Displayable? = null

    /**
     * Nearby site entries, filled by DisplayUtils.loadNearbySites during getItems. Each becomes a
     * type 3 (WHERE) spec after one type 2 header.
     */
    lateinit var whereItems: java.util.ArrayList<Displayable>

    /**
     * Cleared and refilled from the offer's objectives on every getItems call, so repeated calls
     * do not duplicate entries. Each becomes a type 11 (OBJECTIVE) spec.
     */
    lateinit var objectiveItems: java.util.ArrayList<Displayable>

    /**
     * Reset to false on each onResume.
     */
    @JvmField
    var searchPending = false

    /**
     * Set in onCreate from uiConfig.hasSites and the quest check. getItems adds the where sections
     * only when this is true and whereItems is not empty.
     */
    var showWhereSection = false

    /**
     * Listener waiting for Wallet sync.
     */
    val walletListener = DataUpdateListener(this, 4)

    /**
     * Used to listen to wallet sync messages.
     */
    @JvmField
    val syncListener = SdkMessageListener<VerifyConsumerMessage>(this, 4)

    override fun getTitle(): String? = null

    /**
     * The deleted item's offer is wrapped in NoTransactionOffer and stored first, so the base
     * class handles the deletion with the new displayable already in place.
     */
    public override fun onItemDeleted(disp: Displayable) {
        // Re-wrap the offer of the deleted item
        synchronized(lock) { displayable = Displayable.wrap(NoTransactionOffer(disp.item as Offer?)) }
        super.onItemDeleted(disp)
    }

    /**
     * Goes through setDisplayable with updateSite true. setDisplayable calls super.onItemIssued
     * itself, so the base handler still runs.
     */
    public override fun onItemIssued(disp: Displayable) {
        setDisplayable(disp, true)
    }

    /**
     * Shows the selected wallet item without updating the site.
     */
    override fun onWalletItemSelected(item: WalletItem) {
        setDisplayable(Displayable.wrap(item), false)
    }

    override fun createAdapter(): DetailSectionAdapter {
        return OfferDetailAdapter(this)
    }

    override fun getLogoUrl(): String? {
        // Throws if displayable or its item is null.
        return (displayable!!.item as Offer?)!!.getImageUri()
    }

    override fun getTransitionName(): String {
        // Falls back to an empty string when the key is absent or holds null.
        return AppUtils.nonNullBundle(arguments).getString(KEY_TRANSITION_NAME) ?: ""
    }

    override fun getSections(): List<RecyclerView.ItemDecoration> {
        // A single spacing decoration with 0 spacing
        return listOf(ItemSpacingDecoration(0, 0, 0, 0))
    }

    /**
     * The order of the add calls is the on-screen order: header image (9), optional membership
     * photo (8), membership number (7), barcode (4) and passbook (6), then description (1), when
     * (5), where header and sites (2, 3), and objectives header and items (10, 11). Example: an
     * advert offer with a blank code, no limited-availability day, no sites and no objectives
     * yields [9, 1].
     */
    public override fun getItems(): ArrayList<MapMarkerSpec> {
        val offer: Offer? =
            displayable!!.item as Offer?

        Timber.d("Populate sections for offer: " + displayable!!.name)

        // Create the detail descriptor
        val detail: ArrayList<MapMarkerSpec> = ArrayList<MapMarkerSpec>()

        // Update the Offer location(s?)
        DisplayUtils.loadNearbySites(this, displayable!!, whereItems!!)
        // Null entries returned by filterDisplayables are dropped before the copy into
        // objectiveItems.
        val `objectives`: MutableList<Displayable> = AppUtils.filterDisplayables(offer!!.getObjectives()).filterNotNull().toMutableList()
        objectiveItems.clear()
        objectiveItems.addAll(`objectives`)

        // Setup customized display values
        DisplayUtils.applyTheme(
            this,
            displayable!!,
        !whereItems.isEmpty() || !objectiveItems.isEmpty()
        )

        // Defaults to false when the configuration has no such key. When true, it turns off the
        // barcode and with it the passbook section.
        val podsEnabled: Boolean = whiteLabelApplication!!.dataStore.configuration.configuration
            .getBoolean("podsEnabled", false)
        val offerSavedAndAvailable = AppUtils.isClaimable(offer)
        // Comparing with == true makes a null flag count as not required.
        val verificationRequired = offer.getVerificationRequired() == true
        val offerCodeBlank = AppUtils.isStringBlank(offer.getCode())

        // All three conditions must hold. Example: claimable with pods off but a blank code gives
        // false.
        val showBarcode = offerSavedAndAvailable && !podsEnabled && !offerCodeBlank

        Timber.d( "podsEnabled:" + podsEnabled)
        Timber.d("offerSavedAndAvailable:" + offerSavedAndAvailable)
        Timber.d("shouldShowBarcode:" + showBarcode)
        Timber.d("verificationRequired:" + verificationRequired)

        // Header Image
        detail.add(MapMarkerSpec.create(9, null))

        // Show membership photo if enabled
        if (whiteLabelApplication!!.sdk.getConsumer() != null &&
            whiteLabelApplication!!.dataStore.configuration.configuration.getBoolean(
                "showMembershipPhoto", false
            ) && !verificationRequired &&
            !offer.getAdvert() && displayable!!.hasPoints()
        ) {
            // Needs a signed-in consumer, the showMembershipPhoto flag, no required verification,
            // a non-advert offer and a displayable with points.
            detail.add(MapMarkerSpec.create(8, null))
        }

        // Show membership number if enabled
        if (whiteLabelApplication!!.dataStore.configuration.configuration
                .getBoolean("showMembershipNo", false) &&
            whiteLabelApplication!!.sdk.getConsumer() != null &&
            !AppUtils.isStringBlank(whiteLabelApplication!!.sdk.getConsumer()!!.getMembershipNumber()) &&
            !verificationRequired &&
            !offer.getAdvert() && displayable!!.hasPoints()
        ) {
            // Uses the same conditions as the photo, but with the showMembershipNo flag, and the
            // consumer's membership number must not be blank.
            detail.add(MapMarkerSpec.create(7, null))
        }

        // Even a showable barcode is withheld while verification is required; in every other case
        // the deciding values are only logged.
        if (showBarcode && !verificationRequired) {
            detail.add(MapMarkerSpec.create(4, null))
        } else {
            Timber.d("Offer saved and available:" + offerSavedAndAvailable + " pods enabled:" + podsEnabled + " offer code:" + offer.getCode())
        }
        if (showBarcode && !AppUtils.isStringBlank(offer.getPassbookUrl()) && whiteLabelApplication!!
                .dataStore.configuration.configuration.getBoolean("passbookEnabled", false)
            && whiteLabelApplication!!.resources.getBoolean(
                R.bool.cfg_passbook_enabled
            ) && !verificationRequired
        ) {
            // Needs the barcode conditions, a non-blank passbook URL, and both the remote
            // passbookEnabled flag and the cfg_passbook_enabled resource.
            detail.add(MapMarkerSpec.create(6, null))
        }

        // Description section
        detail.add(MapMarkerSpec.create(1, null))

        // Availability
        var showWhenSection = false
        val offerWhen: OfferAvailabilities? = offer.getAvailability()
        // A null availability leaves the when section hidden.
        if (offerWhen != null) {
            // One weekday with limited availability is enough to show the when section.
            val hasAvailability = (AppUtils.hasLimitedAvailability(offerWhen.getMonday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getTuesday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getWednesday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getThursday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getFriday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getSaturday())
                    || AppUtils.hasLimitedAvailability(offerWhen.getSunday()))
            if (hasAvailability) {
                showWhenSection = true
            }
        }

        Timber.d("Should show when: " + showWhenSection)
        if (showWhenSection) {
            detail.add(MapMarkerSpec.create(5, null))
        }

        // Sites found with showWhereSection off are still loaded but not shown.
        if (!whereItems.isEmpty() && showWhereSection) {
            detail.add(MapMarkerSpec.create(2, null))
            for (i in whereItems.indices) {
                detail.add(MapMarkerSpec.create(3, whereItems[i]))
            }
        }

        if (!objectiveItems.isEmpty()) {
            detail.add(MapMarkerSpec.create(10, null))
            for (i in objectiveItems) {
                detail.add(MapMarkerSpec.create(11, i))
            }
        }

        // The names serve only the debug log below. Any other type throws, so every new type added
        // above needs an entry here.
        val sectionNames = ArrayList<String>()
        for (spec: MapMarkerSpec in detail) {
            val sectionNameId = when (spec.type) {
                1 -> "DESCRIPTION"
                2 -> "WHERE_SECTION_HEADER"
                3 -> "WHERE"
                4 -> "BARCODE"
                5 -> "WHEN"
                6 -> "SAVE_TO_PAY"
                7 -> "MEMBERSHIP_NUMBER"
                8 -> "MEMBERSHIP_PHOTO"
                9 -> "HEADER_IMAGE"
                10 -> "OBJECTIVES_HEADER"
                11 -> "OBJECTIVE"
                else -> throw NullPointerException()
            }
            sectionNames.add(sectionNameId)
        }

            Timber.d("Sections:" + Arrays.toString(sectionNames.toTypedArray()))

        return detail
    }

    /**
     * A null disp is ignored. The item must be an Offer or null, otherwise the cast throws. The
     * base handler runs after the swap, and setupDisplay then receives the new displayable and the
     * updateSite flag.
     */
    fun setDisplayable(disp: Displayable?, updateSite: Boolean) {
        disp ?: return
        synchronized(lock) { displayable = Displayable.wrap(disp.item as Offer?) }
        super.onItemIssued(disp)
        DisplayUtils.setupDisplay(
            this, displayable!!, updateSite
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("onCreate()")

        val args = AppUtils.nonNullBundle(arguments)
        if (displayable == null) {
            displayable = AppUtils.bundleToDisplayable(args.getBundle(KEY_DISPLAYABLE))
        }
        displayable?.let {
            val offer = it.item as Offer
            Timber.d("Offer key:" + offer.getOfferKey() + " name:" + offer.getName())
        }
        // Created here so getItems can fill it later.
        whereItems = java.util.ArrayList<Displayable>()

        // Get offer settings information from caller and fallback to empty attributes if null
        uiConfig = args.getParcelable(KEY_DISPLAY_ATTRIBUTES) ?: DisplayAttributes.emptyAttributes()

        // Show the where section only when there are sites and the offer is not a quest offer
        showWhereSection = uiConfig!!.hasSites && !AppUtils.isQuestOffer(displayable!!)

        // screenTag comes from the menu image key argument and may be null.
        screenTag = args.getString(KEY_MENU_IMAGE)

        // Create objectives list to populate objectives section of detail screen
        objectiveItems = java.util.ArrayList<Displayable>()
    }

    override fun onPause() {
        super.onPause()

        // Mirrors the addListener call in onResume, so wallet updates are not delivered while
        // paused.
        whiteLabelApplication!!.dataStore.removeListener(walletListener)

        // Update the navigation unless nested in an OfferDetailFragment
        if (parentFragment !is OfferDetailFragment) {
            (hostActivity as WhiteLabelMainActivity).postNavigationMessage()
        }
    }

    /**
     * Resume.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("onResume()")

        // Registered on every resume and removed in onPause.
        whiteLabelApplication!!.dataStore.addListener(walletListener)
        searchPending = false

        updateRefreshing(false)

        // First find out if the displayable you are displaying is the one in wallet
        val offerListKey: String? = displayable!!.key
        Timber.d("Offer key:$offerListKey")

        val offer = displayable!!.item as Offer?
        // Get the transation Id of the offer
        val offerTransaction = offer!!.getTransactionId()
        Timber.d("Offer trans id:$offerTransaction")

        try {
            // Search for the offer in the wallet.
            Timber.d("Offer in wallet search...")
            val walletOffers = whiteLabelApplication!!.dataStore.getList<Displayable>("list.mystuff")
            for (i in walletOffers) {
                if (!i.isOffer) continue
                Timber.d("disp: " + i.name + " key:" + i.key)
                // Only the first wallet offer with the same key is used, because of the break
                // below.
                if (i.key == offerListKey)  {
                    val walletOffer: Offer = i.item as Offer

                    // Get the status of the offer in the wallet.
                    val status = walletOffer.getStatus()
                    Timber.d("Found in wallet! status:" + status)

                    val walletTransaction = walletOffer.getTransactionId()
                    // Example: shown "T1" with wallet "T1" counts as collected; wallet "T2" or
                    // null does not.
                    val backIssueCollected = walletTransaction != null && walletTransaction == offerTransaction
                    // A deleted copy is never kept. Otherwise it is kept when the shown offer has
                    // no transaction id or the ids match. For example, shown null with wallet
                    // status AVAILABLE keeps the wallet copy.
                    val keepShowing = status != OfferStatus.DELETED && (offerTransaction == null || backIssueCollected)
                    if (keepShowing) {
                        displayable = i
                        (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()
                    } else if (status != OfferStatus.DELETED && walletOffer.isMultiple() && offer.isMultiple() && i.key == displayable!!.key) {
                        displayable = i
                        (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()
                    }
                    // Any status other than AVAILABLE, including DELETED, starts a server sync.
                    if (status != OfferStatus.AVAILABLE) {
                        val app = whiteLabelApplication
                        app!!.sdk.syncWithServer(WalletSearchListener(app))
                    }
                    break
                }
            }

            // Update the detail display with the latest offer
            bindItem(displayable!!)
        } catch (e: Exception) {
            // A failure anywhere in the search, the casts or bindItem is only logged, and onResume
            // goes on.
            Timber.e(e, "failed to search in wallet")
        }

        Timber.d("Offer is reward:" + (displayable!!.item as Offer).isRewardOffer())


    }

    /**
     * View created.
     *
     * @param view the view
     * @param savedInstanceState the saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var mlView = view
        super.onViewCreated(mlView, savedInstanceState)
        // Needs displayable, which onCreate has already set.
        DisplayUtils.bindClickListener(this, displayable!!)

        // secondIconButton must exist by now, because it is dereferenced with !!.
        secondIconButton!!.setOnClickListener(ShareClickListener(this, 0))

        // Show the hint overlay
        DisplayUtils.showHint(this, displayable!!)
    }

    companion object {
        /**
         * Each key is the class name plus a suffix, so it stays distinct from keys written by
         * other classes into the same bundle.
         */
        @JvmField
        val KEY_DISPLAYABLE =
            OfferDetailFragment2::class.java.getName() + ".key.displayable"

        val KEY_BROWSE_TAG =
            OfferDetailFragment2::class.java.getName() + ".key.browseTag"

        val KEY_TRANSITION_NAME: String =
            OfferDetailFragment2::class.java.getName() + ".key.transitionName"

        val KEY_DISPLAY_ATTRIBUTES =
            OfferDetailFragment2::class.java.getName() + ".key.displayAttributes"

        val KEY_MENU_IMAGE =
            OfferDetailFragment2::class.java.getName() + ".key.menuImageKey"

        /**
         * Creates a new instance of the fragment implementation.
         *
         * @param disp      the Offer to display
         * @return a new detail fragment
         */
        fun newInstance2(
            disp: Displayable,
            transitionName: String?,
            uiConfig: DisplayAttributes?,
            menuImageKey: String?
        ): OfferDetailFragment2 {
            Timber.d("newInstance() for displayable: " + disp.name)
            val fragment = OfferDetailFragment2()
            val bundle = Bundle()
            bundle.putBundle(KEY_DISPLAYABLE, AppUtils.displayableToBundle(disp))
            // The browse tag is always stored as null.
            bundle.putString(KEY_BROWSE_TAG, null)
            bundle.putString(KEY_TRANSITION_NAME, transitionName)
            // uiConfig may be null here; onCreate then uses empty display attributes.
            bundle.putParcelable(KEY_DISPLAY_ATTRIBUTES, uiConfig)
            bundle.putString(KEY_MENU_IMAGE, menuImageKey)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
