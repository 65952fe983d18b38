/*
 * Binds a loyalty scheme to a points card: it shows the total points, picks a singular or plural
 * label from the theme, and styles the card background from the scheme.
 */
package app.hero

import android.view.ViewGroup
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import app.factory.ObjectFactory
import com.vallera.branovan.android.client.whitelabel.lib.R

public open class LoyaltyPointsViewHolder(parent: ViewGroup) :
    LayoutViewHolder(parent, R.layout.adapter_loyalty_scheme_points_card) {
    @JvmField
    public val pointsText: TextView? = itemView.findViewById<TextView>(R.id.loyaltyPoints)
    @JvmField
    public val pointsLabel: TextView? = itemView.findViewById<TextView>(R.id.pointsLabel)

    public open fun bind(scheme: LoyaltyScheme?) {
        scheme ?: return

        // A null scheme or a missing points total leaves the views as they were.
        val points = scheme.loyaltyPoints?.pointsTotal ?: return

        pointsText?.text = points.toString()

        // Only exactly 1 takes the singular label; 0 and 2 both use the plural one.
        pointsLabel?.text = if (points == 1) {
            AppUtils.getThemeString(
                itemView.context,
                R.string.theme_loyality_wallet_profile_header_points_label_singular
            )
        } else {
            AppUtils.getThemeString(
                itemView.context,
                R.string.theme_loyality_wallet_profile_header_points_label_plural
            )
        }

        val container = itemView
        val displayable = Displayable.wrap(scheme)
        // The card producer may be null, and then no background is applied to the
        // LoyaltySchemeItem child.
        val viewProducer = ObjectFactory.buildCard(container.context, displayable)
        viewProducer?.applyBackgroundToChild(container, R.id.LoyaltySchemeItem)
    }
}
