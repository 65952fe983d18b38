package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;

import k2.W_2;

public final class DetailMapHolder extends W_2 {

    /**
     * Set outside the constructor; the fragment forwards its lifecycle calls to it.
     */
    public LoyaltyTrailMapView mapView;

    public DetailMapHolder(View view) {
        super(view);
    }
}
