/*
 * Holds a placeholder image row. The constructor leaves imageView unset, so nothing loads until it
 * is assigned.
 */
package app.optin.ui;

import android.view.View;
import android.widget.ImageView;

public final class PlaceholderViewHolder extends BaseViewHolder {

    public ImageView imageView;

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
