package com.vallera.branovan.android.client.whitelabel.lib.utils

import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import app.camera.HomeView

abstract class SearchResultListener constructor(private val screenForwardingHandler: HomeView) :
    MessageListener<SearchResultMessage> {

    abstract fun onSearchResult(m: SearchResultMessage?)

    /**
     * Subclasses receive only SUCCESS messages. A null message and any other type both report that
     * the forwarding failed, so onSearchResult is never reached with null from here.
     */
    override fun onMessage(m: SearchResultMessage?) {
        m?.let {
            if (m.type == SearchResultMessage.Type.SUCCESS) {
                onSearchResult(m)
            } else {
                screenForwardingHandler.onScreenResourceForwardingFailed()
            }
        }
            ?: run {
                screenForwardingHandler.onScreenResourceForwardingFailed()
            }
    }
}
