/*
 * Shows a ViewPager2 of offer and loyalty detail pages and opens it on the item named by the
 * arguments. newInstance packs the key, transaction id, tag, transition name, wallet flag and
 * display attributes into the arguments. onCreate reads the transition and display settings.
 * onCreateView builds the pager, picks the data source and schedules the jump to the chosen item,
 * and onResume then copies the source's items into the adapter and registers for updates. onResume
 * relies on the adapter and source created in onCreateView, and onDestroyView releases both.
 */
package app.hero;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.actions.DeferredAction;
import app.camera.SearchDataSource;
import app.camera.SearchResultsSource;
import app.push.MyStuffDisplayables;
import logging.Log2;
import pages.PageChangeListener;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;

import java.util.ArrayList;

public class OfferDetailFragment extends BaseFragment  {

    /**
     * Created in onCreate, given to the data source as its listener in onResume, and set to null
     * in onDestroyView.
     */
    public SwipeUpdateHandler backCallback2;
    /**
     * Each argument key is prefixed with the class's simple name, e.g. "OfferDetailFragment.key",
     * so it does not clash with other entries in the bundle.
     */
    public static final String ARG_KEY = OfferDetailFragment.class.getSimpleName() + ".key";
    public static final String ARG_TRANSACTION_ID = OfferDetailFragment.class.getSimpleName() + ".transactionId";
    public static final String ARG_TAG = OfferDetailFragment.class.getSimpleName() + ".tag";
    public static final String ARG_TRANSITION_NAME = OfferDetailFragment.class.getSimpleName() + ".transitionName";
    public static final String ARG_IS_WALLET = OfferDetailFragment.class.getSimpleName() + ".isWallet";
    public static final String ARG_DISPLAY_ATTRIBUTES = OfferDetailFragment.class.getSimpleName() + ".displayAttributes";

    /**
     * Supplies the pager's items and item positions; chosen in onCreateView according to the
     * wallet flag and read again in onResume.
     */
    public SearchDataSource positionResolver;
    /**
     * Pending transition name. DetailPagerAdapter gives it to the first page whose key prefixes it
     * and then sets it to null.
     */
    public String transitionName;
    public ViewPager2 viewPager;
    public DetailPagerAdapter adapter;
    public boolean isWallet;
    public String transactionId;

    /**
     * Factory to create new instances of OfferDetailFragment.
     * @return an OfferDetailFragment instance holding the given arguments
     */
    public static OfferDetailFragment newInstance(
            String key,
            String transactionId,
            String tag,
            String transitionName,
            boolean isWallet,
            DisplayAttributes displayAttributes) {

        // The values go into the arguments bundle rather than into fields, so they survive when
        // the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_TRANSACTION_ID, transactionId);
        args.putString(ARG_TAG, tag);
        args.putString(ARG_TRANSITION_NAME, transitionName);
        args.putBoolean(ARG_IS_WALLET, isWallet);
        args.putParcelable(ARG_DISPLAY_ATTRIBUTES, displayAttributes);

        Log2.logger.debug("Creating detail fragment with key: %s", key);

        OfferDetailFragment fragment = new OfferDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final Integer getStatusBarColor2() {
        return ContextCompat.getColor(((WhiteLabelMainActivity) hostActivity), 2131100598);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log2.logger.debug("onCreate()");
        backCallback2 = new SwipeUpdateHandler(this, this);
        // Read in onCreate, which runs before onCreateView builds the adapter, so createFragment
        // can already use the transition name.
        transitionName = AppUtils.nonNullBundle(getArguments()).getString(ARG_TRANSITION_NAME);
        isWallet = AppUtils.nonNullBundle(getArguments()).getBoolean(ARG_IS_WALLET);
        // Stored in uiConfig for DetailPagerAdapter, which passes it only to the page that takes
        // the transition.
        uiConfig = (DisplayAttributes) AppUtils.nonNullBundle(getArguments()).getParcelable(ARG_DISPLAY_ATTRIBUTES);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(2131558506, container, false);
        Log2.logger.debug("onCreateView()");

        viewPager = view.findViewById(2131362215);
        // Keeps up to five pages on each side of the current one, so swiping between nearby
        // details does not recreate them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this, 2));

        adapter = new DetailPagerAdapter(this);
        viewPager.setAdapter(adapter);

        String key;
        String tag;
        // Kept in a field because onResume needs it again to look up the position of the key.
        transactionId = AppUtils.nonNullBundle(getArguments()).getString(ARG_TRANSACTION_ID);
        Bundle bundle = AppUtils.nonNullBundle(getArguments());
        key = bundle.getString(ARG_KEY);
        tag = bundle.getString(ARG_TAG);
        // The wallet flag chooses the data source: a SearchResultsSource built for the tag, or a
        // MyStuffDisplayables source. Both answer indexOfItem and getItems for the pager.
        if (!isWallet) positionResolver = new SearchResultsSource(getWhiteLabelApplication(), tag);
        else positionResolver = new MyStuffDisplayables(getWhiteLabelApplication());

        // A negative index, logged as not found, skips both the selection and the recording of the
        // last detail key.
        final int position = positionResolver.indexOfItem(key, transactionId);
        if (position > -1) {
            // The found position goes to a task posted on the main looper, so it runs only after
            // onCreateView has returned.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new DeferredAction(this, position, 1));

            Log2.logger.debug("Set elected position to view pager now");

            getWhiteLabelApplication().preferences.setLastDetailKey(key);
        } else {
            Log2.logger.warn("Ignoring selection update as position was not found, was -1");
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Releases what onCreateView built. The source's listener is cleared and the pager's
        // adapter is removed, and both steps are null-checked in case the view was never built.
        super.onDestroyView();
        adapter = null;
        if (positionResolver != null) {
            positionResolver.clearListener();
        }
        backCallback2 = null;
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        Log2.logger.debug("onResume()");
        String key = AppUtils.nonNullBundle(getArguments()).getString(ARG_KEY);
        // onCreateView must have run first, because adapter and positionResolver are used here
        // without null checks. The adapter's list is replaced in place with the source's current
        // items, notifyDataSetChanged refreshes the pages, and only then is the listener
        // registered.
        DetailPagerAdapter pagerAdapter = adapter;
        final ArrayList items = positionResolver.getItems();
        final ArrayList adapterItems = pagerAdapter.items;
        adapterItems.clear();
        adapterItems.addAll(items);
        pagerAdapter.notifyDataSetChanged();
        positionResolver.setListener(backCallback2);
        // The recomputed position is only logged; the pager is not moved here.
        Log2.logger.debug(new StringBuilder().append("Swiping model position for key: ")
                .append(key).append(" is:")
                .append(positionResolver.indexOfItem(key, transactionId)).toString());

    }
}
