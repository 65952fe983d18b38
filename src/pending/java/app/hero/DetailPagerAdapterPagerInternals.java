/*
 * Shows Displayable items as fragment pages inside a ViewPager2, with one FrameLayout container
 * per view holder. fragments holds a Fragment per key, savedStates keeps the saved state of
 * removed pages for reuse, and boundItemIds records which item each container shows.
 * onBindViewHolder creates or reuses a page. placeFragment adds it to the child FragmentManager
 * and moves its view into the container. removeFragment detaches, saves and removes a page, and
 * gcFragments sweeps pages whose items are gone or unbound. While the FragmentManager has saved
 * its state, the work waits through hasPendingUpdate or a PlacementObserver.
 */
package app.hero;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import checks.Preconditions;
import collection.LongIterator;
import collection.LongList;
import collection.SparseMap;
import errors.IteratorErrors;
import events.ExecutorGuard;
import logging.Log2;
import observers.PageLifecycleObserver;
import pager.AdapterDataObserver;
import pager.FragmentCallback;
import pager.FragmentViewHolder;
import pager.Mediator;
import pager.PageChangeListener;
import pager.PlacementObserver;
import recycler.RecyclerAdapter;
import recycler.RecyclerViewHolder;

import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

// Left out of the build: the ViewPager2 FragmentStateAdapter internals merged into DetailPagerAdapter; the build extends androidx's FragmentStateAdapter instead.
public final class DetailPagerAdapter extends RecyclerAdapter {

    /**
     * The host fragment's child FragmentManager; every add, remove and state save for pages in
     * this class goes through it.
     */
    public final FragmentManager fragmentManager;

    /**
     * The host fragment's lifecycle. The mediator's observer and any PlacementObserver are
     * registered on it.
     */
    public final Lifecycle lifecycle;

    /**
     * Page fragments by key; an entry stays until removeFragment drops it.
     */
    public final SparseMap fragments;

    /**
     * Fragment.SavedState per item id, stored when an added fragment whose item still exists is
     * removed, and applied as the initial state when that page is created again.
     */
    public final SparseMap savedStates;

    /**
     * Maps item id to container view id; getItemIdForView throws if one container id appears under
     * two item ids.
     */
    public final SparseMap boundItemIds;

    /**
     * Non-null only while attached to a RecyclerView; onAttachedToRecyclerView requires it to be
     * null.
     */
    public Mediator mediator;

    /**
     * Its callbacks list has to stay empty: each fragment transaction below throws if the list
     * holds any entry.
     */
    public final ExecutorGuard executorGuard;

    /**
     * While true, gcFragments still drops pages of removed items but skips the sweep of unbound
     * pages and leaves hasPendingUpdate set.
     */
    public boolean isDataSetChanging;

    /**
     * Set when a removal had to wait because the FragmentManager had already saved state.
     * gcFragments does nothing unless this flag is set.
     */
    public boolean hasPendingUpdate;

    /**
     * A container holds at most one child. The view is moved from any previous parent into the
     * layout, and nothing changes if it is already there.
     */
    public static void attachViewToLayout(final View view, final FrameLayout layout) {
        // The child-count check comes before the parent check, so a layout with two children
        // throws even if it already holds the view.
        if (layout.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        } else if (view.getParent() == layout) {
            return;
        }

        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // A View can have only one parent, so addView would throw unless the view is first removed
        // from its old parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        layout.addView(view);
    }

    /**
     * Stable ids let each container's bound item id stay valid across data changes. The callbacks
     * list starts empty, as placeFragment and removeFragment require.
     */
    public DetailPagerAdapter(final OfferDetailFragment windowModel) {
        super();
        this.fragments = new SparseMap(null);
        this.savedStates = new SparseMap(null);
        this.boundItemIds = new SparseMap(null);
        executorGuard = new ExecutorGuard();
        executorGuard.callbacks = new CopyOnWriteArrayList<>();
        isDataSetChanging = false;
        hasPendingUpdate = false;
        fragmentManager = windowModel.getChildFragmentManager();
        lifecycle = windowModel.getLifecycle();
        // setHasStableIds throws once an observer is registered, so it runs during construction,
        // before any RecyclerView attaches.
        super.setHasStableIds(true);
    }

    /**
     * Supports one RecyclerView at a time: a second attach without a detach fails the null check.
     * It wires a page-change callback on the ViewPager2, an adapter data observer and a lifecycle
     * observer, and onDetachedFromRecyclerView undoes all three.
     */
    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        Preconditions.check(mediator == null);
        Mediator mediator = new Mediator();
        mediator.adapter = this;
        mediator.primaryItemId = -1L;
        this.mediator = mediator;
        ViewPager2 viewPager = Mediator.inferViewPager(recyclerView);
        mediator.viewPager = viewPager;
        PageChangeListener pageChangeListener = new PageChangeListener(mediator, 0);
        mediator.pageChangeCallback = pageChangeListener;
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        AdapterDataObserver dataObserver = new AdapterDataObserver(mediator, 0);
        mediator.dataObserver = dataObserver;
        registerAdapterDataObserver(dataObserver);
        PageLifecycleObserver lifecycleObserver = new PageLifecycleObserver(mediator, 1);
        mediator.lifecycleObserver = lifecycleObserver;
        lifecycle.addObserver(lifecycleObserver);
    }

    @Override
    public final void onBindViewHolder(final RecyclerViewHolder holder, final int i) {
        final FragmentViewHolder vh = (FragmentViewHolder) holder;
        long newItemId = vh.itemId;
        View container = (FrameLayout) vh.container;
        int viewHolderId = container.getId();
        Long boundItemId = getItemIdForView(viewHolderId);
        // If the container showed another item, that item's page is removed first, so one
        // container never holds two pages. For example, container 7 bound to item 3 and rebound to
        // item 5 runs removeFragment(3), drops the entry for 3, and then maps 5 to 7.
        if (boundItemId != null && boundItemId.longValue() != newItemId) {
            removeFragment(boundItemId);
            boundItemIds.remove(boundItemId.longValue());
        }

        // the map takes the value first, then the key
        boundItemIds.put(viewHolderId, newItemId);
        long position = i;
        // A page is created only when no entry exists for this position; a page from an earlier
        // bind is reused as it is.
        if (fragments.indexOfKey(position) < 0) {
            Displayable item = (Displayable) items.get(i);
            Log2.logger.debug(new StringBuilder().append("Get item for position: ").append(i).append(" is: ").append(item.getName()).toString());

            OfferDetailFragment hostModel = (OfferDetailFragment) hostRef.get();
            DisplayAttributes displayAttributes = DisplayAttributes.emptyAttributes();
            String transitionName = null;
            // The host's pending transitionName goes to the first page whose key it starts with.
            // It is then cleared, so only one page receives it along with the host's uiConfig.
            if (hostModel != null && hostModel.transitionName != null && hostModel.transitionName.startsWith(item.getKey())) {
                transitionName = hostModel.transitionName;
                hostModel.transitionName = null;
                displayAttributes = hostModel.uiConfig;
            }

            Fragment f = null;
            if (item.isOffer()) {
                f = OfferDetailFragment2.newInstance2(item, transitionName, displayAttributes, "");
            } else if (item.isLoyaltyScheme()) {
                f = LoyaltyDetailFragment.newInstance(item, transitionName, displayAttributes, "");
            }

            // A saved state stored by removeFragment for this key is applied, so a page created
            // again resumes its earlier state.
            f.setInitialSavedState((Fragment.SavedState) savedStates.get(position));
            fragments.put(f, position);
        }

        // Placement needs the container in a window; otherwise onViewAttachedToWindow places the
        // page later.
        if (container.isAttachedToWindow()) {
            placeFragment(vh);
        }

        // Every bind also gives gcFragments a chance to run cleanup that was waiting.
        gcFragments();
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Each container gets a generated view id, which boundItemIds uses to identify it. The -1
        // layout sizes are MATCH_PARENT. View state saving is turned off on the container, leaving
        // state to the fragments and savedStates.
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.setId(View.generateViewId());
        container.setSaveEnabled(false);
        return new FragmentViewHolder(container);
    }

    @Override
    public final void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        // Undoes each registration made in onAttachedToRecyclerView and clears mediator, so a
        // later attach passes its null check.
        Mediator mediator = this.mediator;
        ViewPager2 viewPager = Mediator.inferViewPager(recyclerView);
        PageChangeListener pageChangeListener = (PageChangeListener) mediator.pageChangeCallback;
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        AdapterDataObserver dataObserver = (AdapterDataObserver) mediator.dataObserver;
        DetailPagerAdapter adapter = (DetailPagerAdapter) mediator.adapter;
        adapter.observable.unregisterObserver(dataObserver);
        PageLifecycleObserver lifecycleObserver = (PageLifecycleObserver) mediator.lifecycleObserver;
        adapter.lifecycle.removeObserver(lifecycleObserver);
        mediator.viewPager = null;
        this.mediator = null;
    }

    /**
     * Returning true lets RecyclerView recycle the holder even when its view still has transient
     * state.
     */
    @Override
    public final boolean onFailedToRecycleView(final RecyclerViewHolder holder) {
        final FragmentViewHolder vh = (FragmentViewHolder) holder;
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(final RecyclerViewHolder holder) {
        placeFragment((FragmentViewHolder) holder);
        gcFragments();
    }

    @Override
    public final void onViewDetachedFromWindow(final RecyclerViewHolder holder) {
        // When a container leaves the window, its page is removed and its binding forgotten;
        // removeFragment keeps the saved state if the item still exists.
        FragmentViewHolder vh = (FragmentViewHolder) holder;
        Long boundItemId = getItemIdForView(((FrameLayout) vh.container).getId());
        if (boundItemId != null) {
            removeFragment(boundItemId);
            boundItemIds.remove(boundItemId);
        }
    }

    public final void gcFragments() {
        // Skipped while the FragmentManager has saved state, since no transaction can commit then.
        // The first pass queues pages whose items containsItem no longer reports. The second pass
        // runs only when no data-set change is in progress: it queues unbound pages whose view is
        // missing or detached, and clears hasPendingUpdate. An id can be queued by both passes;
        // the second removeFragment call then finds no entry and returns.
        if (hasPendingUpdate && !fragmentManager.isStateSaved()) {
            LongList toRemove = new LongList(0);

            for(int index = 0; index < fragments.size(); ++index) {
                final long itemId = fragments.keyAt(index);
                if (!containsItem(itemId)) {
                    toRemove.add(itemId);
                    boundItemIds.remove(itemId);
                }
            }

            if (!isDataSetChanging) {
                hasPendingUpdate = false;

                for(int i = 0; i < fragments.size(); ++i) {
                    final long itemId = fragments.keyAt(i);
                    if (boundItemIds.indexOfKey(itemId) < 0) {
                        Fragment fragment = (Fragment) fragments.get(itemId);
                        if (fragment == null || fragment.getView() == null || fragment.getView().getParent() == null) {
                            toRemove.add(itemId);
                        }
                    }
                }
            }

            LongIterator iterator = new LongIterator(toRemove);

            while (iterator.hasNext()) {
                removeFragment((Long) iterator.next());
            }

        }
    }

    /**
     * Scans every binding for the container id; a match under two item ids throws, and no match
     * returns null.
     */
    public final Long getItemIdForView(final int viewHolderId) {
        Long boundItemId = null;

        for(int i = 0; i < boundItemIds.size(); ++i) {
            if (((Integer) boundItemIds.valueAt(i)).intValue() == viewHolderId) {
                if (boundItemId != null) {
                    throw new IllegalStateException("Design assumption violated: a ViewHolder can only be bound to one item at a time.");
                }

                boundItemId = boundItemIds.keyAt(i);
            }
        }

        return boundItemId;
    }

    /**
     * Acts on the page's state. An added page with no view yet gets a FragmentCallback that waits
     * for the view. An added page with a view has it moved into this container unless it is
     * already there. A page not yet added is added now. If the FragmentManager has saved state, a
     * PlacementObserver waits on the host lifecycle, unless the manager is destroyed. A view on a
     * page that was never added is rejected.
     */
    public final void placeFragment(final FragmentViewHolder holder) {
        long itemId = holder.itemId;
        Fragment fragment = (Fragment) fragments.get(itemId);
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        } else {
            FrameLayout container = (FrameLayout) holder.container;
            View view = fragment.getView();
            if (!fragment.isAdded() && view != null) {
                throw new IllegalStateException("Design assumption violated.");
            } else if (fragment.isAdded() && view == null) {
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentCallback(this, fragment, container), false);
            } else if (fragment.isAdded() && view.getParent() != null) {
                if (view.getParent() != container) {
                    attachViewToLayout(view, container);
                }

            } else if (fragment.isAdded()) {
                attachViewToLayout(view, container);
            } else if (!fragmentManager.isStateSaved()) {
                // The callback is registered before commitNow, so it is already in place when the
                // commit creates the page's view.
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentCallback(this, fragment, container), false);
                ArrayList releaseList = new ArrayList<>();
                // registered fragment event callbacks are not supported
                Iterator iterator = ((CopyOnWriteArrayList) executorGuard.callbacks).iterator();
                if (iterator.hasNext()) {
                    throw IteratorErrors.unexpectedElement(iterator);
                }

                try {
                    // The new page's menu is hidden; updateSelection runs once the commit has
                    // finished.
                    fragment.setMenuVisibility(false);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The tag is "f" plus the item id, for example "f12" for item 12.
                    // setMaxLifecycle keeps the page from going past STARTED, and commitNow
                    // applies both steps synchronously.
                    ft.add(fragment, "f" + holder.itemId);
                    ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                    ft.commitNow();
                    mediator.updateSelection(false);

                } finally {

                    // release is in finally, so the list is handed back even when the commit
                    // throws.
                    ExecutorGuard.release(releaseList);

                }

            } else if (!fragmentManager.isDestroyed()) {

                PlacementObserver observer = new PlacementObserver(this, holder);
                lifecycle.addObserver(observer);

            }
        }
    }

    /**
     * Unknown ids are ignored. The view is first pulled out of its container. A page never added
     * is just forgotten. While the FragmentManager has saved state, the removal waits:
     * hasPendingUpdate is set and the entry stays for gcFragments to retry.
     */
    public final void removeFragment(final long itemId) {
        Fragment fragment = (Fragment) fragments.get(itemId);
        if (fragment == null) {
            return;
        }

        View view = fragment.getView();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((FrameLayout) parent).removeAllViews();
            }
        }

        // Dropping the state of an item that no longer exists keeps savedStates from growing with
        // entries that cannot be used again.
        if (!containsItem(itemId)) {
            savedStates.remove(itemId);
        }

        if (!fragment.isAdded()) {
            fragments.remove(itemId);

        } else if (fragmentManager.isStateSaved()) {
            hasPendingUpdate = true;

        } else {

            // The state is saved only for added pages whose items still exist. It has to be saved
            // before the remove transaction below destroys the fragment.
            if (fragment.isAdded() && containsItem(itemId)) {
                ArrayList releaseList = new ArrayList<>();
                Iterator iterator = ((CopyOnWriteArrayList) executorGuard.callbacks).iterator();
                if (iterator.hasNext()) {
                    throw IteratorErrors.unexpectedElement(iterator);
                }
                Fragment.SavedState savedState = fragmentManager.saveFragmentInstanceState(fragment);
                ExecutorGuard.release(releaseList);
                savedStates.put(savedState, itemId);
            }

            ArrayList removeReleaseList = new ArrayList<>();
            Iterator removeIterator = ((CopyOnWriteArrayList) executorGuard.callbacks).iterator();
            if (removeIterator.hasNext()) {
                throw IteratorErrors.unexpectedElement(removeIterator);
            }

            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                ft.commitNow();
                // The map entry is dropped only after commitNow returns; if the commit throws, the
                // page stays tracked.
                fragments.remove(itemId);

            } finally {

                ExecutorGuard.release(removeReleaseList);

            }
        }
    }
}
