package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;

/**
 * Index 0 centres the map camera once the map is ready; no other index is used.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int index;
    public final SiteMapFragment presenter;

    public ActionClickListener(SiteMapFragment owner, final int index) {
        this.index = index;
        this.presenter = owner;

    }

    @Override
    public final void onClick(View v) {
        switch (index) {

            case 0: {
                presenter.mapView.getMapAsync(new MapReadyCameraCentering(presenter));
            }

        }
    }
}
