/*
 * Binds a loyalty scheme's point balance into a row: the balance text, a themed label that hides
 * itself when blank, and a card background built from the scheme. The text views come from the
 * superclass and either may be absent, so each is null-checked before use.
 */
package app.hero;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanResourceDisplayableViewAttributes;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;

import app.factory.ObjectFactory;

public final class LoyaltyBalanceRow extends LoyaltyPointsViewHolder {
    public LoyaltyBalanceRow(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public final void bind(LoyaltyScheme scheme) {
        TextView pointsText = this.pointsText;
        // A null scheme, a null balance or a null display value all set the text to null, which
        // clears any value left by an earlier bind of a reused row.
        if (pointsText != null) {
            String displayValue = null;
            if (scheme != null) {
                LoyaltySchemeBalance balance = scheme.getLoyaltyPoints();
                if (balance != null) {
                    displayValue = balance.getDisplayValue();
                }
            }
            pointsText.setText(displayValue);
        }
        TextView pointsLabel = this.pointsLabel;
        View view = this.itemView;
        if (pointsLabel != null) {
            pointsLabel.setText(AppUtils.getThemeString(view.getContext(), 2131886446));
        }
        if (pointsLabel != null) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE, so a blank theme string takes the
            // label out of the layout instead of leaving empty space.
            pointsLabel.setVisibility(AppUtils.isCharSequenceBlank(pointsLabel.getText()) ? 8 : 0);
        }
        Displayable displayable = Displayable.wrap(scheme);
        Context context = view.getContext();
        BranovanResourceDisplayableViewAttributes viewAttributes = ObjectFactory.buildCard(context, displayable);
        // buildCard may return null, and then no background is applied to the root child.
        if (viewAttributes != null) {
            viewAttributes.applyBackgroundToChild(view, R.id.loyalty_balance_root);
        }
    }
}
