/*
 * Abstract fragment that shows rewards in a vertical RecyclerView backed by a
 * DisplayablePagingAdapter, with an empty-state view and a close button. Subclasses supply
 * bindItemView, and the adapter receives this fragment when it is created. The scroll position
 * survives recreation in three steps: onSaveInstanceState stores the layout manager state under
 * LIST_STATE_KEY, onViewStateRestored reads it back into savedListState, and onResume applies it
 * once and clears it. onDestroyView drops every view reference, so the save and restore steps are
 * skipped until onViewCreated builds new ones.
 */
package app.hero;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.DispatchRunnable;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.model.CardLayout;
import com.vallera.branovan.android.client.whitelabel.lib.model.CardLayoutLoader;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;

import java.util.ArrayList;

public abstract class RewardListFragment extends IssuableItemActivity {

    /**
     * getSimpleName is taken from RewardListFragment.class, so every subclass uses the same key,
     * "RewardListFragment.listState".
     */
    public static final String LIST_STATE_KEY = RewardListFragment.class.getSimpleName() + ".listState";

    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    public TextView emptyView;

    /**
     * This holds the pending scroll state between save or restore and the next onResume that has a
     * layout manager.
     */
    public Parcelable savedListState;

    public ThemedCloseImageButton closeButton;

    public DisplayablePagingAdapter adapter;

    /**
     * The items list must be non-null, since copying a null list throws NullPointerException
     * before anything is posted. The copy is applied later through DispatchRunnable code 4 on the
     * main thread.
     */
    public final synchronized void replaceItems(
            final ArrayList items) {
        // copy the items under the lock before handing them to the main thread
        ArrayList modified = new ArrayList<>(items);
        final ArrayList itemsCopy = modified;
        DisplayUtils.runOnMainThread(new DispatchRunnable(4, this, itemsCopy));
    }

    /**
     * Each view is changed only when its visibility differs, and a view that is null is skipped.
     */
    public final void showList() {
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // inflate the fragment's initial, empty content view
        return inflater.inflate(R.layout.reward_list_fragment, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        emptyView = null;
        closeButton = null;
        if (recyclerView != null) {
            // cleanup to avoid retaining view references while not needed
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            recyclerView = null;
        }
        // Clearing these makes onResume and onSaveInstanceState skip their layout manager work
        // until onViewCreated runs again.
        adapter = null;
        layoutManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedListState != null && layoutManager != null) {
            // Clearing the state after use stops a later resume from jumping back to an old
            // position. The state stays pending if no layout manager exists yet.
            layoutManager.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            // The state is also kept in the field, so a resume without recreation restores this
            // same position.
            savedListState = layoutManager.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, savedListState);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // pass a reference to ourself into the adapter for responding to item view bindings
        adapter = new DisplayablePagingAdapter(this);

        recyclerView = view.findViewById(R.id.rewards);
        recyclerView.setAdapter(adapter);

        closeButton = view.findViewById(R.id.fab_close);
        closeButton.bringToFront();

        ViewSetup.setUp(this);

        WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity) hostActivity;

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With images on the LEFT, the list gets uniform padding from a dimension resource. Any
        // other image position adds a spacing decoration whose insets come from integer resources.
        if (CardLayoutLoader.getCardLayout(getWhiteLabelApplication().dataStore.getConfiguration())
                .getImagePosition() == CardLayout.ImagePosition.LEFT) {
            int padding = (int) getResources().getDimension(R.dimen.reward_list_fragment_padding);
            recyclerView.setPadding(padding, padding, padding, padding);
        } else {
            GridSpacingDecoration decoration = new GridSpacingDecoration(
                    getResources().getInteger(R.integer.reward_list_item_inset_left),
                    getResources().getInteger(R.integer.reward_list_item_inset_right),
                    getResources().getInteger(R.integer.reward_list_item_inset_top),
                    getResources().getInteger(R.integer.reward_list_item_inset_bottom),
                    0
            );
            recyclerView.addItemDecoration(decoration);
        }

        ScrollListener scrollListener = new ScrollListener(this, 0);
        recyclerView.addOnScrollListener(scrollListener);

        emptyView = view.findViewById(R.id.no_rewards_layout);
        // The empty view starts hidden, so a new view shows neither the list's empty state nor
        // stale content.
        emptyView.setVisibility(View.GONE);

        // This is the same view as closeButton, looked up again by id, and it is hidden when the
        // display attributes disable closing.
        if (uiConfig == null || !uiConfig.getHasCloseButton()) {
            // A null uiConfig also hides the button.
            view.findViewById(R.id.fab_close).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(LIST_STATE_KEY)) {
            // The state is only staged here and is applied in onResume, after the layout manager
            // exists.
            savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }
    }

    /**
     * Subclasses fill itemView from the given item.
     */
    public abstract void bindItemView(Displayable item, View itemView);
}
