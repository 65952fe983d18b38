/*
 * Adapter behind the site detail list: each entry is a DetailSelection whose DetailMode code is
 * used as the view type, so that one code picks both the layout inflated in onCreateViewHolder and
 * the binding path in onBindViewHolder. DESCRIPTION binds the site card through ItemInfoBinder,
 * DETAILS fills an opening-hours table, and BARCODE renders the barcode with settings from the app
 * configuration. Binding reads the fragment held by the base adapter and skips all work when it is
 * gone or no longer added. applyBrightness redraws the whole list when a barcode section is
 * present.
 */
package app.hero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.actions.ClickAction
import app.core.ItemInfoBinder
import app.items.ItemHolderFactory
import app.optin.ui.SimpleViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder
import com.vallera.branovan.android.sdk.model.Site
import logging.Log

/**
 * Two fragment references are kept: fragment is held directly, while fragmentRef goes to
 * DetailSectionAdapter and is read back with get() at bind time.
 */
class DetailsAdapter(@JvmField val fragment: SiteDetailFragment, fragmentRef: SiteDetailFragment) : DetailSectionAdapter(fragmentRef) {

    /**
     * Each position's view type is its section code, so RecyclerView only reuses holders between
     * entries of the same DetailMode.
     */
    override fun getItemViewType(position: Int): Int {
        val section : DetailMode = (items[position] as DetailSelection).section
        Log.logger.debug("Item view type:" + section.code)
        return section.code
    }

    /**
     * Redraws the whole list as soon as one BARCODE entry is found and returns, so a list with
     * several barcode entries still notifies just once.
     */
    override fun applyBrightness() {
        items.forEach {
            val section : DetailMode = (it as DetailSelection).section
            if (section == DetailMode.BARCODE) {
                notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * The view type is mapped back to a DetailMode by taking the first constant whose code
     * matches.
     */
    override fun onCreateViewHolder(viewGroup : ViewGroup, type : Int) : RecyclerView.ViewHolder {

        Log.logger.debug("Creating view holder for:" + DetailMode.values().firstOrNull { it.code == type })
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val holder : RecyclerView.ViewHolder

        // The when is used to assign a val, so it has to cover every DetailMode constant and null;
        // adding a mode means adding a branch here.
        when (DetailMode.values().firstOrNull { it.code == type }) {
            DetailMode.DESCRIPTION -> holder = ItemHolderFactory.create(LayoutInflater.from(viewGroup.context), viewGroup)

            DetailMode.DETAILS -> {
                val view = layoutInflater.inflate(R.layout.site_details_opening_hours, viewGroup, false)
                holder = BaseViewHolder(view)
            }

            DetailMode.BARCODE -> {
                val view = layoutInflater.inflate(R.layout.barcode_layout, viewGroup, false)
                holder = SimpleViewHolder(view)
            }

            // A code that matches no mode gets an empty placeholder view instead of a crash, and
            // the warning log records the code.
            null -> {
                Log.logger.warn("Unknown view type: %s", type)
                holder = BaseViewHolder(View(layoutInflater.context))
            }
        }
        Log.logger.debug("View holder:" + holder)
        return holder
    }

    /**
     * All branches rely on holders made for the same section code in onCreateViewHolder, because
     * each branch expects that layout's views.
     */
    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
        val section : DetailMode = (items[position] as DetailSelection).section

        Log.logger.debug("Binding view holder for position: %s, section: %s", position, section)

        // The fragment comes from the base adapter's reference; binding is skipped when it was
        // released or is no longer added, so views keep their earlier content.
        val attachedFragment = fragmentRef.get() as SiteDetailFragment?

        if (attachedFragment != null && attachedFragment.isAdded) {
            when (section) {

                DetailMode.DESCRIPTION -> {
                    // Assumes the holder made for DESCRIPTION is a WhiteLabelViewHolder. Any other
                    // holder type throws here.
                    val itemHolder = holder as WhiteLabelViewHolder
                    // The drag handle is shown only in bottom-sheet mode.
                    itemHolder.dragHandle.visibility = if (fragment.uiConfig!!.useBottomSheetBehavior) View.VISIBLE else View.GONE
                    val binder = ItemInfoBinder.bind(itemHolder, Displayable.wrap(fragment.site), attachedFragment, fragment.uiConfig!!.viewAttributes)
                    val cardView = itemHolder.cardView
                    // With hideItemCard set the card is hidden and gets no click action; otherwise
                    // a tap runs ClickAction.
                    if (fragment.hideItemCard) {
                        (binder.holder as WhiteLabelViewHolder).cardView.visibility = View.GONE
                    } else {
                        cardView.setOnClickListener(ClickAction(this, 5))
                    }
                    val context = fragment.context!!
                    val themeHolder = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    cardView.setBackgroundColor(themeHolder.getColor(ThemeAttr.cardBase))
                }

                DetailMode.DETAILS -> {
                    // The divider label is fetched through the fragment's localized strings.
                    val dividerText = fragment.getLocalizedString(R.string.openingHours)
                    val site : Site = attachedFragment.site!!
                    val openingDetails = site.openingDetails
                    val openingHours = attachedFragment.site!!.openingHours
                    val viewAttributes = fragment.uiConfig!!.viewAttributes
                    val holderView = holder.itemView
                    (holderView.findViewById<View>(R.id.openingHoursDivider) as TextView).text = dividerText

                    // A blank openingDetails hides its text view; otherwise the view is shown and
                    // filled, so a recycled holder does not keep old text.
                    if (AppUtils.isStringBlank(openingDetails)) {
                        (holderView.findViewById<View>(R.id.openingDetails) as TextView).visibility = View.GONE
                    } else {
                        (holderView.findViewById<View>(R.id.openingDetails) as TextView).visibility = View.VISIBLE
                        (holderView.findViewById<View>(R.id.openingDetails) as TextView).text = openingDetails
                    }

                    (holderView.findViewById<View>(R.id.openingHoursTitle) as TextView).visibility = View.GONE

                    // Each weekday row has a label and exactly three cell views; the !! means the
                    // layout must contain every listed id or binding throws.
                    val cellList = arrayOf<TextView>(holderView.findViewById(R.id.mondayCell1)!!, holderView.findViewById(R.id.mondayCell2)!!, holderView.findViewById(R.id.mondayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.monday) as TextView, cellList, openingHours.monday, false)

                    val cellList2 = arrayOf<TextView>(holderView.findViewById(R.id.tuesdayCell1)!!, holderView.findViewById(R.id.tuesdayCell2)!!, holderView.findViewById(R.id.tuesdayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.tuesday) as TextView, cellList2, openingHours.tuesday, false)

                    val cellList3 = arrayOf<TextView>(holderView.findViewById(R.id.wednesdayCell1)!!, holderView.findViewById(R.id.wednesdayCell2)!!, holderView.findViewById(R.id.wednesdayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.wednesday) as TextView, cellList3, openingHours.wednesday, false)

                    val cellList4 = arrayOf<TextView>(holderView.findViewById(R.id.thursdayCell1)!!, holderView.findViewById(R.id.thursdayCell2)!!, holderView.findViewById(R.id.thursdayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.thursday) as TextView, cellList4, openingHours.thursday, false)

                    val cellList5 = arrayOf<TextView>(holderView.findViewById(R.id.fridayCell1)!!, holderView.findViewById(R.id.fridayCell2)!!, holderView.findViewById(R.id.fridayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.friday) as TextView, cellList5, openingHours.friday, false)

                    val cellList6 = arrayOf<TextView>(holderView.findViewById(R.id.saturdayCell1)!!, holderView.findViewById(R.id.saturdayCell2)!!, holderView.findViewById(R.id.saturdayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.saturday) as TextView, cellList6, openingHours.saturday, false)

                    val cellList7 = arrayOf<TextView>(holderView.findViewById(R.id.sundayCell1)!!, holderView.findViewById(R.id.sundayCell2)!!, holderView.findViewById(R.id.sundayCell3)!!)
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.sunday) as TextView, cellList7, openingHours.sunday, false)

                    val cellList8 = arrayOf<TextView>(holderView.findViewById(R.id.holidayCell1)!!, holderView.findViewById(R.id.holidayCell2)!!, holderView.findViewById(R.id.holidayCell3)!!)
                    // The holiday row is the only one passed true, taking the bank holiday path in
                    // setOpeningHoursText.
                    DisplayUtils.setOpeningHoursText(holderView.findViewById<View>(R.id.holiday) as TextView, cellList8, openingHours.bankHolidays, true)
                    // After the table is filled, the configured view attributes are applied to the
                    // opening-hours section.
                    AppUtils.dispatchViewEvent(viewAttributes, holderView, R.id.openingHoursSection)

                }

                DetailMode.BARCODE -> {

                    val view = holder.itemView
                    val activity = attachedFragment.hostActivity
                    // Taps on the barcode go to a BarcodeTapListener bound to the attached
                    // fragment.
                    val clickListener = BarcodeTapListener(attachedFragment, 1)

                    val barcode = fragment.barcode

                    val barcodeColor = ContextCompat.getColor(activity as WhiteLabelMainActivity, R.color.originalBrightness)
                    // Null when the configuration has no "barcode" value.
                    val storedBarcode = attachedFragment.whiteLabelApplication!!.dataStore.configuration.configuration.getString("barcode", null)

                    // Treated as false when the configuration has no such flag.
                    val formatBarcode: Boolean = attachedFragment.whiteLabelApplication!!.dataStore.configuration.configuration.getBoolean("formatBarcode", false)
                    val navigator = attachedFragment.navigator
                    val viewAttributes = fragment.uiConfig!!.viewAttributes
                    // The barcode view gets the fragment's barcode, the configured brightness
                    // color, stored value, format flag, navigator and view attributes in one call.
                    DisplayUtils.bindBarcodeView(view, barcode, barcodeColor, storedBarcode, clickListener, formatBarcode, false, navigator, viewAttributes, null)
                }
            }
        } else {
            // Binding is skipped, so the holder keeps whatever it showed before until it is bound
            // again.
            Log.logger.warn("Cannot bind as fragment null or not attached")
        }
        Log.logger.debug("Binding done for position: %s section: %s", position, section)
    }
}
