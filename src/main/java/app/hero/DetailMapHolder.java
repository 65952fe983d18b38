/*
 * Recycler view holder that keeps the map view of a detail map row; mapView is null until
 * assigned.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailMapHolder extends RecyclerView.ViewHolder {

    public LoyaltyTrailMapView mapView;

    public DetailMapHolder(View view) {
        super(view);
    }
}
