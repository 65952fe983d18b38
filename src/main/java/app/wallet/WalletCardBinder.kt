/*
 * Writes a site's texts into a card, hiding each optional row left empty; a null displayable, or
 * one not holding a Site, leaves the card as it was.
 */
package app.wallet

import android.view.View
import app.hero.BaseFragment
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.SchemeCardViewHolder
import com.vallera.branovan.android.sdk.model.Site

/**
 * Fills a site card of a detail screen: the site's name, its address and its description.
 */
object WalletCardBinder {
    @JvmStatic
    fun bind(holder: SchemeCardViewHolder, displayable: Displayable?, fragment: BaseFragment) {
        val site = displayable?.item as? Site ?: return
        holder.titleText?.text = site.name
        val address = site.address
        val addressText = if (address != null) {
            // Null or blank parts are dropped: parts A and B give "A, B", a blank city gives "A",
            // and none gives an empty text that hides the row.
            listOfNotNull(address.addressLineOne, address.city).filter { it.isNotBlank() }.joinToString(", ")
        } else ""
        holder.subtitleText?.text = addressText
        holder.subtitleText?.visibility = if (addressText.isEmpty()) View.GONE else View.VISIBLE
        holder.detailText?.text = site.description
        holder.detailText?.visibility = if (site.description.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
