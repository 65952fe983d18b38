/*
 * Pairs a keyed WebView instance with a last-used time that can be updated.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.webkit.WebView
import java.util.Date

data class CacheEntry(
        var lastUsed: Date,
        val instance: WebView?,
        val key: String)
