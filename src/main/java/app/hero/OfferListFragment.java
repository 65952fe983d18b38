/*
 * Shows a list of offers that the fragment keeps in its own list and refreshes from the app data
 * store. Each incoming list is guarded by a lock, merged with the saved "my stuff" list and with
 * tag search results, and then stored. onResume registers a data store listener and appends unseen
 * entries, and onPause removes that listener again. Clicking an item sets up shared-element
 * transitions and opens its detail. The view may also show a banner about wallet issuance
 * frequency.
 */
package app.hero;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.ImageView;

import app.actions.DispatchRunnable;
import app.actions.RecyclerAdapter;
import logging.Log2;
import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.BannerView;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OfferListFragment extends RewardListFragment
{
	/**
	 * Bundle keys read in onCreate to pick up the display attributes and the screen tag.
	 */
	public static final String DISPLAY_ATTRIBUTES_KEY = OfferListFragment.class.getName() + ".key" + ".displayAttributes";
	public static final String MENU_IMAGE_KEY = OfferListFragment.class.getName() + ".key" + ".menuImageKey";

	/**
	 * Set in onCreate when a "searchText" argument is present, and makes onPause empty the list.
	 */
	public boolean hasSearchText;

	public RecyclerAdapter updateListener;
	/**
	 * Created in onCreate and guarded by lock; it is read through copyItems and replaced through
	 * setFetchedItems.
	 */
	public ArrayList items;
	public String tagName;
	public boolean isTag;

	public final Object lock = new Object();

	public OfferListFragment()
	{
		hasSearchText = false;
	}

	@Override
	public void clearRefreshing()
	{
		super.clearRefreshing();

		Log2.logger.debug("onSwipeRefresh called tag:" + this.tagName);

		this.resetRefreshLayout();
	}

	@Override
	public void stopRefreshAnimation()
	{
		this.resetRefreshLayout();
	}

	@Override
	public void onItemDeleted(final Displayable item)
	{
		// The list is changed below, outside this block, on a copy taken under lock.
		synchronized (this)
		{
			DisplayUtils.runOnMainThread(new DispatchRunnable(6, this, item));
		}
		// Rebuilds the list in its old order, with each entry whose key equals the item's key
		// swapped for the passed item, then stores it through the usual merge.
		ArrayList finalItems = copyItems();
		int size = finalItems.size();
		ArrayList fulllist = new ArrayList();

		for (int i = 0; i < size; i++)
		{
			Displayable tmp = (Displayable) finalItems.get(i);

			if (tmp.getKey().equals(item.getKey()))
			{
				fulllist.add(item);
			} else
			{
				fulllist.add(tmp);
			}
		}

		this.setFetchedItems(fulllist);
	}

	@Override
	public void onItemIssued(final Displayable item)
	{
		WhiteLabelMainActivity activity = (WhiteLabelMainActivity) this.hostActivity;
		DisplayUtils.requestAppReview(this.getWhiteLabelApplication(), activity);
	}

	@Override
	public void bindItemView(Displayable item, View v)
	{
		Log2.logger.debug("On item clicked: " + item + "offer = " + item.getName());
		// Show the details of the clicked offer
		ImageView img = (ImageView) v.findViewById(R.id.offerImage);

		Log2.logger.debug("Setting shared element return and exit transitions");
		this.setSharedElementReturnTransition(TransitionInflater.from(this.getActivity()).inflateTransition(R.transition.change_image_transform));
		this.setExitTransition(TransitionInflater.from(this.getActivity()).inflateTransition(android.R.transition.fade));

		// The name is the item key joined to the adapter position, so key "abc" at position 2
		// gives "abc2"; without a recycler view the position part is 0.
		String transitionID = item.getKey() + "" + (this.recyclerView != null ? this.recyclerView.getChildAdapterPosition(v) : 0);
		if (img != null)
		{
			img.setTransitionName(transitionID);
		}
		this.getNavigator().showImageDetailWithTitle(item, img, this.tagName);
	}

	/**
	 * Keeps the current order and appends only items whose key is not already present. The key
	 * list is built once, so duplicates within allItems itself are all appended.
	 */
	public void appendItems(ArrayList allItems)
	{
		ArrayList<Displayable> final_list = copyItems();

		ArrayList<String> tmp_list = new ArrayList<String>();
		for (Displayable tmp : final_list)
		{
			tmp_list.add(tmp.getKey());
		}

		for (Displayable tmp_survey : (ArrayList<Displayable>) allItems)
		{
			if (!tmp_list.contains(tmp_survey.getKey()))
				final_list.add(tmp_survey);
		}

		this.setFetchedItems(final_list);
	}

	/**
	 * Returns a snapshot taken under lock, so callers can iterate or edit it without holding the
	 * lock.
	 */
	public ArrayList copyItems()
	{
		ArrayList rc = new ArrayList();
		synchronized (this.lock)
		{
			rc.addAll(this.items);
		}
		return rc;
	}


	public void setFetchedItems(List itemList)
	{
		Log2.logger.debug("setFetchedItems, size:" + itemList.size() + " tag:" + this.tagName);
		synchronized (this.lock)
		{
			// The whole merge and replace runs under lock so readers never see a half-filled list.
			ArrayList mergedList = this.mergeItems(itemList, this.getWhiteLabelApplication().dataStore.getList("list.mystuff"));
			this.items.clear();
			this.items.addAll(mergedList);
		}
	}

	/**
	 * For each incoming item: a "my stuff" entry with the same key takes its place; otherwise an
	 * item with points is swapped for every wallet offer sharing its key, and is dropped if none
	 * match; any other item is kept. Example: A (saved), B (points, wallet has B'), C (points, no
	 * match), D gives A-saved, B', D.
	 */
	public ArrayList mergeItems(List itemList, List itemListMyStuff)
	{
		List walletOffers = Collections.emptyList();

		WhiteLabelApplication application = this.getWhiteLabelApplication();

		// Wallet offers are looked up only outside tag mode or when a tag name exists; otherwise
		// the list stays empty and items with points are dropped.
		if (application != null && (!this.isTag || this.tagName != null))
		{
			walletOffers = application.dataStore.getSearchDisplayables(tagName);
		}

		final HashMap<String, Displayable> listMyStuffOffers = new HashMap<>();
		for (Displayable item : (List<Displayable>) itemListMyStuff)
		{
			// If two saved entries share a key, the later one wins.
			listMyStuffOffers.put(item.getKey(), item);
		}

		final ArrayList<Displayable> mergedList = new ArrayList<>();
		for (Displayable item : (List<Displayable>) itemList)
		{
			if (listMyStuffOffers.containsKey(item.getKey()))
			{
				Displayable listMyStuffOffer = listMyStuffOffers.get(item.getKey());
				mergedList.add(listMyStuffOffer);
			} else if (item.hasPoints())
			{
				for (Displayable walletOffer : (List<Displayable>) walletOffers)
				{
					if (walletOffer.getKey().equals(item.getKey()))
					{
						mergedList.add(walletOffer);
					}
				}
			} else
			{
				mergedList.add(item);
			}
		}
		return mergedList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log2.logger.debug("onCreate()");

		// Clears the remembered detail key each time the list is created.
		this.getWhiteLabelApplication().preferences.setLastDetailKey(null);
		this.tagName = AppUtils.nonNullBundle(this.getArguments()).getString("tagName");

		Log2.logger.debug("onCreate() " + this.tagName);

		// The list must exist before onResume or any merge touches it.
		this.items = new ArrayList();
		String tmpStr = getArguments() != null ? getArguments().getString("searchText") : null;

		this.isTag = AppUtils.nonNullBundle(this.getArguments()).getBoolean("isTag");
		this.screenTag = AppUtils.nonNullBundle(this.getArguments()).getString(MENU_IMAGE_KEY);

		this.hasSearchText = tmpStr != null;

		this.updateListener = new RecyclerAdapter(this);

		DisplayAttributes attr = AppUtils.nonNullBundle(this.getArguments()).getParcelable(DISPLAY_ATTRIBUTES_KEY);
		DisplayAttributes emptyAttr = DisplayAttributes.emptyAttributes();

		// Falls back to empty attributes when none were passed, so uiConfig is never null.
		this.uiConfig = attr != null ? attr : emptyAttr;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log2.logger.debug("onDestroy() " + this.tagName);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Log2.logger.debug("onPause() " + this.tagName);

		// Undoes the registration made in onResume, so updates stop while paused.
		this.getWhiteLabelApplication().dataStore.removeListener(this.updateListener);
		Log2.logger.debug("hasPossiblyMore:false");

		if (this.hasSearchText)
		{
			// Merging an empty list gives an empty result, so search results are cleared on pause.
			this.setFetchedItems(Collections.emptyList());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Log2.logger.debug("onResume() " + this.tagName);
		Log2.logger.debug("onResume() " + this.tagName);

		if (this.getWhiteLabelApplication() != null)
		{
			this.getWhiteLabelApplication().dataStore.addListener(this.updateListener);
			if (!this.isTag)
			{
				// Outside tag mode the general search list is used; in tag mode the results for
				// tagName are used. In both cases saved displayables are excluded before
				// appending.
				List listAllSurvey = this.getWhiteLabelApplication().dataStore.getList("list.searchdisp.");
				ArrayList filteredSurveys = AppUtils.excludeSavedDisplayables(listAllSurvey, this.getWhiteLabelApplication());
				this.appendItems(filteredSurveys);
			} else
			{

				List tagSurveys = this.getWhiteLabelApplication().dataStore.getSearchDisplayables(this.tagName);
				ArrayList filteredTagSurveys = AppUtils.excludeSavedDisplayables(tagSurveys, this.getWhiteLabelApplication());
				this.appendItems(filteredTagSurveys);
			}

			this.replaceItems(this.items);
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log2.logger.debug("onSaveInstanceState()");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Log2.logger.debug("onViewCreated() " + this.tagName);

		this.adapter.pending = false;

		View rootView = this.getView();


		if(null!=rootView)
		{
			// A value of 0 or less, including a missing key, leaves the banner hidden.
			final int frequencyValue = this.getWhiteLabelApplication().dataStore.getConfiguration().configuration.getInt("walletIssuanceFrequencyValue", 0);

			if (frequencyValue > 0)
			{
				final BannerView bannerView = rootView.findViewById(R.id.bannerView);
				bannerView.setVisibility(View.VISIBLE);
				bannerView.getButtonView().setVisibility(View.GONE);
				// A value of exactly 1 uses the singular text, and any larger value is formatted
				// into the plural text, for example 3.
				if (frequencyValue == 1)
				{
					final String message = AppUtils.getThemeString(rootView.getContext(), R.string.mywallet_monthly_earning_singular);
					bannerView.setMessageText(message);
				} else
				{
					final String message = AppUtils.getFormattedThemeString(R.string.mywallet_monthly_earning_plural, rootView.getContext(), frequencyValue);
					bannerView.setMessageText(message);
				}

				// A visible close button means the banner is given at least the safe top inset as
				// spacing.
				if (this.closeButton.getVisibility() == View.VISIBLE)
				{
					int topSpacer = DisplayUtils.getSafeTopInset(rootView);
					bannerView.setMinimumTopSpacerHeight(topSpacer);
				}
			}
		}
	}
}
