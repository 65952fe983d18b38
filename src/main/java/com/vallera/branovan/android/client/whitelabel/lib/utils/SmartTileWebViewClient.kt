package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import logging.Log2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.File

/**
 * The WebViewClient for SmartTile component. This component loads a remote web page.
 * If the page fails to load, a cached cover image is shown when available.
 */
class SmartTileWebViewClient(@JvmField val context: Context,
                             @JvmField
                             val url: String,
                             @JvmField
                             val imageView: ImageView,
                             val ioDispatcher: CoroutineDispatcher,
                             val mainDispatcher: MainCoroutineDispatcher) : WebViewClient() {
    /**
     * Set in onReceivedError and cleared when any page other than the error page starts, so it
     * survives the error page's own load cycle.
     */
    var hasErrors = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log2.logger.debug("onPageStarted()")
        /**
         * In case error page is loaded don't change has errors flag.
         */
        if ("file:///android_asset/error.htm" == url) {
            view.visibility = View.GONE
        } else {
            hasErrors = false
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log2.logger.debug("onPageFinished url: $url hasErrors: $hasErrors")
        if (hasErrors) {
            /*
             * Show cover image of smart tile, if available.
             */
            val tileImageFile = File(
                context.cacheDir, this.url
                    .replace("/", "_")
                    .replace(".", "_")
                    .replace(":", "_")
            )
            if (tileImageFile.exists()) {
                // The cover loads on the IO dispatcher while the WebView stays hidden.
                CoroutineScope(ioDispatcher).launch {
                    LoadCoverImageCoroutine(this@SmartTileWebViewClient).run()
                }
            } else {
                // Without a cached cover, the error page itself is shown.
                view.visibility = View.VISIBLE
            }
        } else {
            /*
             * Show WebView after page loaded. The page shown then becomes the tile's cover, for
             * the next time the page cannot be loaded.
             */
            view.postDelayed({
                view.visibility = View.VISIBLE
                @Suppress("UNCHECKED_CAST")
                CoroutineScope(mainDispatcher).launch(
                    block = ScreenshotSaver(this, view, null) as suspend CoroutineScope.() -> Unit
                )
            }, 1500L)
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        val message = "Web view received error, " +
                "code: " + errorCode +
                " description: " + description +
                " failingUrl: " + failingUrl
        Log2.logger.debug(message)

        hasErrors = true

        // Checks the tile url, not failingUrl, so it names the same cover file; the result is only
        // logged.
        val imageFileExists = File(
            context.cacheDir, url
                .replace("/", "_")
                .replace(".", "_")
                .replace(":", "_")
        ).exists()
        Log2.logger.debug("Setting has errors, has placeholder: $imageFileExists")
        // Starts the error asset load, whose onPageStarted hides the view and keeps hasErrors set.
        view.loadUrl("file:///android_asset/error.htm")
    }

    /**
     * Determine whether to proceed with redirect or not
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // If the handler throws, false lets the WebView load the URL itself.
        return try {
            DisplayUtils.handleUrlOverride(view, request.url)
        } catch (e: Exception) {
            Log2.logger.error(e, "Failed to override url loading in smart tile")
            false
        }
    }

    /**
     * Determine whether to proceed with redirect or not
     */
    @Suppress("deprecation")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Older platform versions call this string overload; the behaviour matches the request
        // variant.
        return try {
            DisplayUtils.handleUrlOverride(view, Uri.parse(url))
        } catch (e: Exception) {
            Log2.logger.error(e, "Failed to override url loading in smart tile")
            false
        }
    }

    companion object {
        const val STATE_LOADING: Int = 0

        /**
         * Creates and initializes the SmartTileWebViewClient instance.
         * @param context The context
         * @param url The smart tile url
         * @return the created instance
         */
        @JvmStatic
        fun create(context: Context, url: String, imageView: ImageView): SmartTileWebViewClient {
            val client = SmartTileWebViewClient(context, url, imageView,
                Dispatchers.IO,
                Dispatchers.Main)
            // Starts loading the cached cover right away, so the image view can have it before the
            // page finishes.
            CoroutineScope(client.ioDispatcher).launch {
                LoadCoverImageCoroutine(client).run()
            }
            return client
        }
    }
}
