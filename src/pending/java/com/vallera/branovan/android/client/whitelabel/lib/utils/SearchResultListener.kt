package com.vallera.branovan.android.client.whitelabel.lib.utils

import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import navigation.Navigator

abstract class SearchResultListener constructor(private val screenForwardingHandler: Navigator) :
    MessageListener<SearchResultMessage> {

    abstract fun onSearchResult(m: SearchResultMessage?)

    /**
     * Subclasses receive only OK messages. A null message and any other type both call showRetry,
     * so onSearchResult is never reached with null from here.
     */
    override fun onMessage(m: SearchResultMessage?) {
        m?.let {
            if (m.type == SearchResultMessage.Type.OK) {
                onSearchResult(m)
            } else {
                screenForwardingHandler.showRetry()
            }
        }
            ?: run {
                screenForwardingHandler.showRetry()
            }
    }
}
