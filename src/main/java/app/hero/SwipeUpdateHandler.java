/*
 * Reloads a detail pager after its model changes and then restores the last selected item. The
 * items, adapter and pager come from a fragment held weakly, and the update is skipped if that
 * fragment is gone or detached. The strongly held fragment only supplies the transaction id for
 * the position lookup. Any exception is caught and logged.
 */
package app.hero;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import logging.Log2;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

/**
 * Refreshes the detail pager of a weakly referenced fragment after a model update.
 */
@SuppressWarnings("PMD.DataClass")
public final class SwipeUpdateHandler
{

	/**
	 * Weak, so a pending refresh does not keep a destroyed fragment alive.
	 */
	public final WeakReference fragmentRef;
	public final OfferDetailFragment fragment;

	public SwipeUpdateHandler(OfferDetailFragment fragment, OfferDetailFragment fragment2)
	{
		this.fragment = fragment;
		this.fragmentRef = new WeakReference<>(fragment2);
	}

	public final void refreshItems()
	{
		try
		{
			final OfferDetailFragment fragment = (OfferDetailFragment) this.fragmentRef.get();

			if ((fragment != null) && fragment.isAdded())
			{
				// Takes the updated items from the resolver; the loop below only logs their names.
				final ArrayList updateItems = fragment.positionResolver.getItems();

				for (Object tmpObj : updateItems)
				{
					Displayable displayable = (Displayable) tmpObj;
					Log2.logger.debug("Displayable for update: %s", displayable.getName());
				}

				// All the displayables have been updated. Update the pager adapter
				DetailPagerAdapter pagerAdapter = fragment.adapter;

				// Clears and refills the adapter's list in place before notifying, so the pager
				// sees the new contents.
				pagerAdapter.items.clear();
				pagerAdapter.items.addAll(updateItems);
				pagerAdapter.notifyDataSetChanged();

				// get last selected item key
				final AppPreferences prefs = fragment.getWhiteLabelApplication().preferences;
				// Reads the stored key straight from shared preferences, defaulting to null, in
				// which case no selection is restored.
				final String lastDetailKey = prefs.sharedPreferences.getString(AppPreferences.LAST_DETAIL_KEY, null);
				if (
						(lastDetailKey != null)
								&& (fragment.positionResolver != null)
				)
				{
					Log2.logger.debug("Setting selection back to :%s", lastDetailKey);
					// The lookup uses both the key and the transaction id; -1 means the key was
					// not found.
					final int currentPosition = fragment.positionResolver.indexOfItem(lastDetailKey, this.fragment.transactionId);
					Log2.logger.debug("Position for key:%s", currentPosition);
					if (currentPosition > -1)
					{
						// Passes false so the pager jumps without animation.
						fragment.viewPager.setCurrentItem(currentPosition, false);
					} else
					{
						Log2.logger.warn(
								"No position was found, not setting new value for view pager item");
					}
				}
			} else
			{
				Log2.logger.warn("not handling update as fragment reference is null!");
			}
		} catch (Exception e)
		{
			Log2.logger.error(e, "Exception when handling swiping model update");
		}
	}

}
