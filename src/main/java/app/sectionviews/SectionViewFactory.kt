package app.sectionviews

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.utils.SchemeCardViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.WhiteLabelViewHolder

/**
 * Row holders shared by the detail screens' adapters.
 */
object SectionViewFactory {
    /**
     * The description row: header, terms title and details, the expand button and a divider,
     * above the spacer that lets the last rows scroll clear of the footer.
     */
    @JvmStatic
    fun createSpacer(inflater: LayoutInflater, parent: ViewGroup): WhiteLabelViewHolder {
        val view = inflater.inflate(R.layout.detail_description_section, parent, false)
        val holder = WhiteLabelViewHolder(view)
        holder.headerContainer = view.findViewById(R.id.description_header)
        holder.titleView = view.findViewById(R.id.terms_title)
        holder.descriptionView = view.findViewById(R.id.description_text)
        holder.detailView = view.findViewById(R.id.terms_details)
        holder.actionButton = view.findViewById(R.id.terms_expand_button)
        holder.dividerView = view.findViewById(R.id.terms_divider)
        return holder
    }

    /** A site card: logo, name, address and distance. */
    @JvmStatic
    fun createCard(inflater: LayoutInflater, parent: ViewGroup): SchemeCardViewHolder {
        val view = inflater.inflate(R.layout.detail_site_card, parent, false)
        val holder = SchemeCardViewHolder(view)
        holder.container = view.findViewById(R.id.site_card_container)
        holder.logoImage = view.findViewById(R.id.site_card_logo)
        holder.titleText = view.findViewById(R.id.site_card_title)
        holder.subtitleText = view.findViewById(R.id.site_card_subtitle)
        holder.detailText = view.findViewById(R.id.site_card_detail)
        holder.separator = view.findViewById(R.id.site_card_separator)
        return holder
    }
}
