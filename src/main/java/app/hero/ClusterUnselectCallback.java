package app.hero;

import androidx.fragment.app.FragmentManager;

import logging.Log2;
import app.navigation.NavigationUtils;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.util.HashMap;

/**
 * Resets the icon of the selected site marker to the default one and clears the stored selection.
 */
public final class ClusterUnselectCallback implements FragmentManager.OnBackStackChangedListener
{
	public final SiteMapFragment fragment;

	public ClusterUnselectCallback(SiteMapFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	final public void onBackStackChanged()
	{
		// Acts only when no overlay is on top; otherwise the selection is left as it is.
		if (NavigationUtils.getTopOverlay((WhiteLabelMainActivity) this.fragment.hostActivity) == null)
		{
			final String selectedId = this.fragment.getWhiteLabelApplication().preferences.getMapLastSite();
			if (selectedId != null)
			{
				final SiteInfo siteInfo = this.fragment.findSiteMarker(selectedId);
				if (siteInfo != null && this.fragment.markerRenderer != null)
				{
					try
					{
						final Marker marker =
								this.fragment.markerRenderer.getMarker(siteInfo);
						if (marker != null)
						{
							// default marker icon
							BitmapDescriptor defaultIcon;
							// Maps not initialised or a remote failure throws here; the outer
							// handler catches and logs it.
							defaultIcon = BitmapDescriptorFactory.defaultMarker();
							// The stored selection is cleared only after the icon reset succeeds.
							// On any failure it stays set.
							marker.setIcon(defaultIcon);
							// remove selection marker
							this.fragment.getWhiteLabelApplication().preferences.setMapLastSite(null);
						}
					} catch (Exception e)
					{
						Log2.logger.error(e, "Could not unselect cluster marker");
					}
				}
			}
		}
	}
}
