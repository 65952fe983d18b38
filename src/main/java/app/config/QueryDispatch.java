/*
 * Pairs the listener list handed to the ListenerDispatcher base with one query string; the string
 * is fixed at construction and is the same for every listener.
 */
package app.config;

import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ListenerDispatcher;

/**
 * Hands the same query string to each listener's onSearchDisplayablesUpdated.
 */
public final class QueryDispatch extends ListenerDispatcher<ConfigListener> {
    public final String query;

    public QueryDispatch(CopyOnWriteArrayList list, String query) {
        super(list);
        this.query = query;
    }

    @Override
    public final void notifyListener(ConfigListener holder) {
        holder.onSearchDisplayablesUpdated(this.query);
    }
}
