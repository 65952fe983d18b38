package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.SearchRecentSuggestionsProvider

/**
 * The recent search suggestions: the main activity saves each query under this class's name as
 * authority, and logout clears them
 */
class SearchSuggestionsProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(javaClass.name, DATABASE_MODE_QUERIES)
    }
}
