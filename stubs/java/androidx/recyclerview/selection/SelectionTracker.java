// Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
// only the members the app calls. A tap on an item toggles its selection, within what the
// predicate allows; observers hear of each change.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Tracks the selected keys of a RecyclerView. */
public class SelectionTracker<K> {
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicate<K> predicate;
    private final RecyclerView.Adapter<?> adapter;

    SelectionTracker(ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate, RecyclerView.Adapter<?> adapter) {
        this.keyProvider = keyProvider;
        this.predicate = predicate;
        this.adapter = adapter;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selection.keys)) {
                unselect(other);
            }
        }
        selection.keys.add(key);
        changed(key, true);
        changed();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
            return false;
        }
        unselect(key);
        changed();
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        for (K key : new ArrayList<>(selection.keys)) {
            unselect(key);
        }
        changed();
        return true;
    }

    /**
     * Unlike the library, which asks the predicate's canSetStateForKey for each key, this stub
     * adds or removes every key without consulting the predicate.
     */
    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changedAny = false;
        for (K key : keys) {
            boolean done = selected ? selection.keys.add(key) : selection.keys.remove(key);
            if (done) {
                changed(key, selected);
                changedAny = true;
            }
        }
        if (changedAny) {
            changed();
        }
        return changedAny;
    }

    private void unselect(K key) {
        selection.keys.remove(key);
        changed(key, false);
    }

    private void changed(K key, boolean selected) {
        int position = keyProvider.getPosition(key);
        if (position >= 0 && adapter != null) {
            adapter.notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onItemStateChanged(key, selected);
        }
    }

    private void changed() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /** Hears of selection changes. */
    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        /**
         * This stub never calls onSelectionRefresh or onSelectionRestored, while the library calls
         * them when it refreshes or restores the selection.
         */
        public void onSelectionRefresh() {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }
    }

    /** Decides which keys may change state, and whether more than one may be selected. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    /** Builds a tracker and hooks it to the RecyclerView's taps. */
    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicate<K> predicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        /**
         * The selectionId and storage arguments are ignored here, so no selection is saved or
         * restored; in the library they key the selection kept across configuration changes.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            final SelectionTracker<K> tracker = new SelectionTracker<>(keyProvider, predicate, recyclerView.getAdapter());
            final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        // Here any single tap toggles the item, while in the library a long press
                        // starts a selection and taps toggle items only while one exists.
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                            if (details == null || details.getSelectionKey() == null) {
                                return false;
                            }
                            K key = details.getSelectionKey();
                            if (!predicate.canSetStateAtPosition(details.getPosition(), !tracker.isSelected(key))) {
                                return false;
                            }
                            return tracker.isSelected(key) ? tracker.deselect(key) : tracker.select(key);
                        }
                    });
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    detector.onTouchEvent(e);
                    return false;
                }
            });
            return tracker;
        }
    }
}
