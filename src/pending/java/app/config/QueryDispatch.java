package app.config;

import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ListenerDispatcher;

/**
 * Hands the same query string to each listener's runWithQuery.
 */
public final class QueryDispatch extends ListenerDispatcher<WeakFragmentHolder> {
    public final String query;

    public QueryDispatch(CopyOnWriteArrayList list, String query) {
        super(list);
        this.query = query;
    }

    @Override
    public final void notifyListener(WeakFragmentHolder holder) {
        holder.runWithQuery(this.query);
    }
}
