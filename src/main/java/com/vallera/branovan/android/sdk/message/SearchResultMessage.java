/*
 * Reports the outcome of a search to a listener, pairing the status Type with the Search request
 * and its SearchResult.
 */
package com.vallera.branovan.android.sdk.message;

import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResult;

public class SearchResultMessage extends BaseMessage {

    private final Type type;

    private final Search search;
    private final SearchResult result;

    public SearchResultMessage(final Type type, final Search search, final SearchResult result) {
        super();
        this.type = type;
        this.search = search;
        this.result = result;
    }

    @SuppressWarnings("unused")
    public SearchResult getResult() {
        return result;
    }

    @SuppressWarnings("unused")
    public Search getSearch() {
        return search;
    }

    @SuppressWarnings("unused")
    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Only the type is printed, and concatenating the Class object adds its "class " prefix
        // and full name.
        return SearchResultMessage.class
                + " Type: " + type;
    }

    /**
     * FAILED_NO_CONNECTION lets listeners tell missing connectivity apart from other failures.
     */
    public enum Type {

        /**
         * Successful status.
         */
        SUCCESS,

        /**
         * Failed due to lack of Internet connectivity.
         */
        FAILED_NO_CONNECTION,

        /**
         * Failed status.
         */
        FAILED;
    }
}
