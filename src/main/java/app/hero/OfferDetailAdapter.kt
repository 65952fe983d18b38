/*
 * Drives the offer detail RecyclerView, where each row is a MapMarkerSpec whose type is both the
 * view type and the binding branch. onCreateViewHolder picks a holder per type. onBindViewHolder
 * reads the offer from the fragment held weakly by the base adapter, wraps it with the current
 * theme, then fills the row from the offer, the store's configuration or the signed-in consumer.
 * Rows that start animations register them in the fragment's animators list. applyBrightness
 * forces a full rebind when a barcode row is present.
 */
package app.hero

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.display.DisplayUtils as StatusMessages
import app.factory.ObjectFactory
import app.optin.ui.ImageViewHolder
import app.optin.ui.SimpleViewHolder
import app.push.MyStuffDisplayables
import app.sectionviews.SectionViewFactory
import app.wallet.WalletCardBinder
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ClickHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.SchemeCardViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder
import com.vallera.branovan.android.sdk.model.Offer
import java.lang.ref.WeakReference

/**
 * Sections of the offer detail screen, one row per MapMarkerSpec; the view type is the spec's
 * type (1 DESCRIPTION, 2 WHERE_SECTION_HEADER, 3 WHERE, 4 BARCODE, 5 WHEN, 6 SAVE_TO_PAY,
 * 7 MEMBERSHIP_NUMBER, 8 MEMBERSHIP_PHOTO, 9 HEADER_IMAGE, 10 OBJECTIVES_HEADER, 11 OBJECTIVE).
 */
class OfferDetailAdapter(fragment: OfferDetailFragment2) : DetailSectionAdapter(fragment) {

    /**
     * items must hold MapMarkerSpec entries; any other element fails this cast.
     */
    override fun getItemViewType(position: Int): Int = (items[position] as MapMarkerSpec).type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> SectionViewFactory.createSpacer(inflater, parent)
            // Section headers and objectives headers share one layout; the title is chosen at bind
            // time from the type.
            2, 10 -> BaseViewHolder(inflater.inflate(2131558474, parent, false))
            // Where rows and objective rows share the card from SectionViewFactory, and both are
            // bound as SchemeCardViewHolder.
            3, 11 -> SectionViewFactory.createCard(inflater, parent)
            4 -> SimpleViewHolder(inflater.inflate(2131558448, parent, false))
            5 -> BaseViewHolder(inflater.inflate(R.layout.offer_when_section, parent, false))
            6 -> BaseViewHolder(inflater.inflate(2131558459, parent, false))
            7 -> BaseViewHolder(inflater.inflate(2131558451, parent, false))
            8 -> BaseViewHolder(inflater.inflate(2131558452, parent, false))
            9 -> ImageViewHolder(inflater.inflate(2131558493, parent, false))
            // A zero-size placeholder keeps an unknown view type from crashing creation.
            else -> BaseViewHolder(View(parent.context))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val spec = items[position] as MapMarkerSpec
        // The fragment is held weakly; once it is gone nothing is bound.
        val fragment = fragmentRef.get() as OfferDetailFragment2? ?: return
        val displayable = fragment.displayable ?: return
        // A null item leaves the row as created; a non-null item is expected to be an Offer.
        val offer = displayable.item as Offer? ?: return
        val itemView = viewHolder.itemView
        // This theme-wrapped copy of the displayable is passed to the barcode, save-to-pay,
        // membership and header image bindings.
        val wrappedOffer = ObjectFactory.buildCardWithTheme(displayable, AppUtils.getThemeHolder(itemView.context))
        when (spec.type) {
            1 -> {
                val terms = MyStuffDisplayables.createTerms(viewHolder as WhiteLabelViewHolder, displayable, fragment, null)
                val termsHolder = terms.holder as WhiteLabelViewHolder
                termsHolder.descriptionView?.text = offer.description
                val details = offer.termsAndConditions?.details
                if (!android.text.TextUtils.isEmpty(details)) {
                    // Details start collapsed at two lines; the expand button shows the rest.
                    termsHolder.detailView.maxLines = 2
                    terms.setDetails(details)
                    termsHolder.actionButton.setOnClickListener(TermsExpandClickListener(this, fragment, terms, offer))
                } else {
                    // Without details, the title, detail text, expand button and divider are all
                    // hidden, leaving only the description.
                    termsHolder.titleView.visibility = View.GONE
                    termsHolder.detailView.visibility = View.GONE
                    termsHolder.actionButton.visibility = View.GONE
                    termsHolder.dividerView.visibility = View.GONE
                }
            }
            2, 10 -> {
                val titleView = itemView.findViewById<TextView>(2131362115)
                // The type check comes first, so an objectives header ignores the site count. With
                // zero where items the plural title is used, the same as with two or more.
                titleView.text = when {
                    spec.type == 10 -> fragment.getLocalizedString(R.string.offer_objectives_title)
                    // One site selects the singular title, any other count the plural one.
                    fragment.whereItems.size == 1 -> AppUtils.getThemeString(application, 2131886306)
                    else -> AppUtils.getThemeString(application, 2131886307)
                }
                titleView.setTextColor(AppUtils.getThemeHolder(titleView.context).getColor(ThemeAttr.textPrimary))
            }
            3 -> {
                val cardHolder = viewHolder as SchemeCardViewHolder
                val where = spec.data
                WalletCardBinder.bind(cardHolder, where, fragment)
                // Tapping a where card navigates to its site; a where displayable without a site
                // makes the tap do nothing.
                cardHolder.container?.setOnClickListener { view ->
                    val site = where?.site2
                    if (site != null) fragment.navigator.navigateToSite(site)
                }
            }
            4 -> {
                // This is the configured fallback barcode value, or null when the configuration
                // has none; it is passed along with the offer's own code.
                val fallback = application.dataStore.configuration.configuration.getString("barcode", null)
                val formatBarcode = application.dataStore.configuration.configuration.getBoolean("formatBarcode", false)
                // hostActivity must be a WhiteLabelMainActivity here, or the cast throws.
                val backgroundColor = ContextCompat.getColor(fragment.hostActivity as WhiteLabelMainActivity, 2131099685)
                DisplayUtils.bindBarcodeView(
                    itemView,
                    offer.code,
                    backgroundColor,
                    fallback,
                    TouchActionDispatcher(fragment, 1),
                    formatBarcode,
                    true,
                    fragment.navigator,
                    wrappedOffer,
                    StatusMessages.getStatusMessage(fragment, itemView.context, displayable)
                )
            }
            5 -> {
                val whenText = itemView.findViewById<TextView>(R.id.offer_when_text)
                val availability = offer.availability
                // Only days for which hasLimitedAvailability holds are listed, one per line in
                // Monday-to-Sunday order. No availability, or no limited day, gives an empty text.
                // For example, limits on Tuesday and Friday give two lines, with Tuesday first.
                whenText.text = if (availability == null) "" else listOf(
                    availability.monday, availability.tuesday, availability.wednesday, availability.thursday,
                    availability.friday, availability.saturday, availability.sunday
                ).filter { AppUtils.hasLimitedAvailability(it) }.joinToString("\n") { it.toString() }
            }
            6 -> {
                itemView.findViewById<View>(2131361952).setOnClickListener(ClickHandler(fragment, displayable))
                AppUtils.dispatchViewEvent(wrappedOffer, itemView, 2131362420)
            }
            7 -> {
                val consumer = application.sdk.consumer
                // Without a signed-in consumer the membership row stays as inflated and no
                // animator is registered.
                if (consumer != null) {
                    val animator: ValueAnimator = DisplayUtils.bindSpinnerView(itemView, consumer.membershipNumber, wrappedOffer)
                    // The animator is kept weakly in the fragment's list. That list must already
                    // exist, or the non-null assertion throws.
                    fragment.animators!!.add(WeakReference(animator))
                }
            }
            8 -> {
                val consumer = application.sdk.consumer
                if (consumer != null) {
                    // This follows the same rule as the membership number: the loading animator is
                    // tracked weakly, and fragment.animators must be set.
                    val animator: ValueAnimator = DisplayUtils.bindImageLoadingView(itemView, consumer.imageUrl, wrappedOffer)
                    fragment.animators!!.add(WeakReference(animator))
                }
            }
            9 -> {
                val imageHolder = viewHolder as ImageViewHolder
                val image = MyStuffDisplayables.createImage(imageHolder, displayable.imageUrl2, fragment, application.userAgent)
                // ShareClickListener is attached only when createImage returned an image; the
                // click dispatch below runs either way.
                if (image != null) {
                    imageHolder.view.setOnClickListener(ShareClickListener(fragment, 1))
                }
                AppUtils.dispatchViewClick(wrappedOffer, imageHolder.view)
            }
            11 -> {
                val cardHolder = viewHolder as SchemeCardViewHolder
                val objective: Displayable? = spec.data
                val objectiveOffer = objective?.item as Offer?
                cardHolder.titleText?.text = objectiveOffer?.name
                cardHolder.subtitleText?.text = objectiveOffer?.description
                cardHolder.detailText?.visibility = View.GONE
                // Without an objective offer, the title and subtitle are set to null and the card
                // gets no click listener; the detail line is hidden either way.
                if (objectiveOffer != null) {
                    cardHolder.container?.setOnClickListener(OfferClickListener(fragment, objectiveOffer, objective, 0))
                }
            }
            else -> {}
        }
    }

    /** Rebinds the rows when a barcode is shown, so its screen brightness is applied. */
    override fun applyBrightness() {
        // One barcode row is enough: the loop stops at the first type 4 row and rebinds everything
        // once. With no barcode row, nothing is redrawn.
        for (item in items) {
            if ((item as MapMarkerSpec).type == 4) {
                notifyDataSetChanged()
                break
            }
        }
    }
}
