package app.hero;

import android.os.RemoteException;

import androidx.fragment.app.b0_2;

import app.logging.Log2;
import app.maps.IconFactory;
import app.maps.dynamic.ObjectWrapper;
import app.maps.errors.RemoteCallException;
import app.maps.model.MapMarker;
import app.navigation.NavigationUtils;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.vallera.branovan.android.client.whitelabel.lib.model.SiteInfo;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.util.HashMap;

/**
 * Resets the icon of the selected site marker to the default one and clears the stored selection.
 */
public final class ClusterUnselectCallback implements b0_2
{
	public final SiteMapFragment fragment;

	public ClusterUnselectCallback(SiteMapFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	final public void a()
	{
		// Acts only when no overlay is on top; otherwise the selection is left as it is.
		if (NavigationUtils.getTopOverlay((WhiteLabelMainActivity) this.fragment.hostActivity) == null)
		{
			final String selectedId = this.fragment.getWhiteLabelApplication().preferences.getSelectedMarkerId();
			if (selectedId != null)
			{
				final SiteInfo siteInfo = this.fragment.findSiteMarker(selectedId);
				if (siteInfo != null && this.fragment.mapController != null)
				{
					try
					{
						final HashMap markers =
								(HashMap) this.fragment.mapController.markerManager.markers;
						final MapMarker marker =
								(MapMarker) markers.get(siteInfo);
						if (marker != null)
						{
							// default marker icon
							ObjectWrapper defaultIcon;
							// A missing factory or default icon fails these checks. That failure
							// and any wrapped RemoteException are caught by the outer handler and
							// logged.
							try
							{
								zzi factory = IconFactory.delegate;
								Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
								defaultIcon = factory.zzd();
								Preconditions.checkNotNull(defaultIcon);
							} catch (RemoteException e)
							{
								throw new RemoteCallException(e);
							}
							// The stored selection is cleared only after the icon reset succeeds.
							// On any failure it stays set.
							zzah markerDelegate = marker.delegate;
							try
							{
								markerDelegate.zzt(defaultIcon);
							} catch (RemoteException e)
							{
								throw new RemoteCallException(e);
							}
							// remove selection marker
							this.fragment.getWhiteLabelApplication().preferences.setSelectedMarkerId(null);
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
