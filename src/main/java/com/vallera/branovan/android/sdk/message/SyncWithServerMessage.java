/*
 * Reports the result of a server sync: a status Type, whether anything changed, and optionally a
 * nested SearchResultMessage.
 */
package com.vallera.branovan.android.sdk.message;

public class SyncWithServerMessage extends BaseMessage {

    private final Type type;
    private final SearchResultMessage searchResultMessage;
    private final boolean hasUpdates;

    /**
     * Leaves searchResultMessage null, so callers of getSearchResultMessage must handle null when
     * this constructor was used.
     */
    public SyncWithServerMessage(final Type type, final boolean hasUpdates) {
        super();
        this.type = type;
        this.searchResultMessage = null;
        this.hasUpdates = hasUpdates;
    }

    public SearchResultMessage getSearchResultMessage() {
        return searchResultMessage;
    }

    public Type getType() {
        return type;
    }

    public boolean hasUpdates() {
        return hasUpdates;
    }

    @Override
    public String toString() {
        // The nested search message is left out of the text.
        return SyncWithServerMessage.class
                + " type: " + type
                + " hasUpdates: " + hasUpdates;
    }

    /**
     * Of the four values, only FAILED_UNAUTHORIZED reflects rejected authorization, separate from
     * connectivity and general failure.
     */
    public enum Type {

        /**
         * Successful status.
         */
        SUCCESS,

        /**
         * Failed status.
         */
        FAILED,

        /**
         * Failed status as not connected to Internet.
         */
        FAILED_NO_CONNECTION,

        /**
         * Failed status because of wrong authorization.
         */
        FAILED_UNAUTHORIZED;

    }

    /**
     * Adds a search message after the flag; passing null here gives the same state as the
     * two-argument constructor.
     */
    public SyncWithServerMessage(final Type type, final boolean hasUpdates, final SearchResultMessage searchResultMessage) {
        super();
        this.type = type;
        this.searchResultMessage = searchResultMessage;
        this.hasUpdates = hasUpdates;
    }
}
