/*
 * Holds the three text views of a loyalty balance row, looked up once when the holder is built so
 * binding does not search the view tree again.
 */
package app.hero;

import android.view.View;
import android.widget.TextView;

import com.vallera.branovan.android.client.whitelabel.lib.R;

public final class LoyaltyRowViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView balanceText;
    public final TextView labelText;
    public final TextView captionText;

    public LoyaltyRowViewHolder(View view) {
        super(view);
        // findViewById returns null when the inflated layout lacks that id, so any of these fields
        // may be null.
        this.balanceText = (TextView) view.findViewById(R.id.loyalty_balance);
        this.labelText = (TextView) view.findViewById(R.id.tv_cta);
        this.captionText = (TextView) view.findViewById(R.id.tv_balance_label);
    }
}
