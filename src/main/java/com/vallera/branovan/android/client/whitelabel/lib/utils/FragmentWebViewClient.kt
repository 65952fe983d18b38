/*
 * Drives a fragment's web page UI from WebView load events, using a START, RUNNING or ERROR state
 * that the callbacks share. onPageStarted shows progress for the first page. onReceivedError for
 * the current URL stores the error text, loads the bundled error page and moves START to ERROR.
 * onPageFinished then marks the load RUNNING, shows the error views, or steps back from the error
 * page. The fragment is held weakly, and each UI step is skipped once it is collected or detached.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import callbacks.PermissionResultCallback
import app.hero.WebPageFragment
import java.lang.ref.WeakReference

/**
 * Custom WebViewClient for the fragment.
 */
class FragmentWebViewClient(
    urlIn: String,
    fragment: WebPageFragment,
) : WebViewClient() {
    /**
     * The weak reference keeps this client from holding the fragment in memory after the fragment
     * is gone.
     */
    val fragmentRef: WeakReference<WebPageFragment> = WeakReference(fragment)
    var currentUrl: String = urlIn
    var errorMessage: String? = null
    private var loadState: LoadState = LoadState.START

    val errorPageUrl: String =
        "file:///android_asset/error.htm"

    @Synchronized
    fun setLoadState(state: LoadState) {
        loadState = state
    }

    /**
     * Gets a reference to the fragment, or null if the reference is not valid.
     */
    val attachedFragment: WebPageFragment?
        get() {
            val f = fragmentRef.get()
            if (f == null || !f.isAdded) {
                return null
            }

            return f
        }

    fun isCurrentUrl(url: String): Boolean {
        // Accepts one trailing slash: with currentUrl equal to a, both a and a + "/" match.
        return currentUrl == url || currentUrl + "/" == url
    }

    override fun onFormResubmission(
        view: WebView,
        dontResend: Message,
        resend: Message,
    ) {
        // Resending means a POST page reloaded from history submits its form again without asking
        // the user.
        Timber.d("OnFormResubmission")
        // okay to resend the request
        resend.sendToTarget()
    }

    override fun onLoadResource(
        view: WebView,
        url: String,
    ) {
        super.onLoadResource(view, url)
        Timber.d("Webview loading url: %s", url)
    }

    override fun onPageFinished(
        view: WebView,
        url: String,
    ) {
        super.onPageFinished(view, url)
        Timber.d("On page finished: %s", url)
        val f = attachedFragment

        if (f != null) {
            f.hideLoadingIndicators()
            // currentUrl follows each finished page, so later error and progress checks compare
            // against this URL.
            currentUrl = url
            f.stopRefreshAnimation()
            f.placeholder!!.visibility = View.GONE
            // In START, the first finished page moves to RUNNING and clears any old error. ERROR
            // is never cleared here, so each later finish shows the stored message again.
            when (loadState) {
                LoadState.START -> {
                    synchronized(this) {
                        loadState = LoadState.RUNNING
                    }
                    errorMessage = null
                }

                LoadState.ERROR -> {
                    val errorMsg = errorMessage
                    f.errorContainer!!.setVisibility(View.VISIBLE)
                    f.errorText!!.setText(errorMsg)
                    f.placeholder!!.visibility = View.VISIBLE
                }

                // When the error page finishes during RUNNING, the state returns to START and the
                // WebView goes back to the previous page.
                LoadState.RUNNING -> if (errorPageUrl == url &&
                    view.canGoBack()
                ) {
                    setLoadState(LoadState.START)
                    view.goBack()
                }
            }
        }
    }

    override fun onPageStarted(
        view: WebView,
        url: String,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
        Timber.d("On page started: %s", currentUrl)
        val f = attachedFragment

        if (f != null) {
            f.hideLoadingIndicators()
            // Progress shows only when the loading URL is the current one and the WebView has no
            // back history.
            if (isCurrentUrl(url) && !view.canGoBack()) {
                // Only show the progress UI if we're at the initial page and there is no history
                f.showProgress()

                if (WebViewFeature.isFeatureSupported(WebViewFeature.VISUAL_STATE_CALLBACK)) {
                    val callback = PermissionResultCallback(this, 17)
                    WebViewCompat.postVisualStateCallback(view, 1L, callback)
                }
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        super.onReceivedError(view, request, error)
        val errorCode = error.errorCode
        val description = error.description.toString()
        val failingUrl = request.url.toString()
        Timber.d(
            "Web view received error, code: %s description: %s failingUrl: %s",
            errorCode,
            description,
            failingUrl,
        )
        // Errors for subresources or other URLs are only logged, so one failed image does not
        // replace the page.
        if (isCurrentUrl(failingUrl)) {
            view.stopLoading()
            errorMessage = description
            view.loadUrl(errorPageUrl)
            // Only a failure during START becomes ERROR. In RUNNING the error page loads and
            // onPageFinished steps back from it.
            if (loadState == LoadState.START) {
                synchronized(this) {
                    loadState = LoadState.ERROR
                }
            }
        } else {
            Timber.d("Ignoring error")
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        var retval = false

        try {
            val url = request.url

            if (attachedFragment != null) {
                retval = DisplayUtils.handleUrlOverride(view, url)

                val urlStr = url.toString()

                // Links that handleUrlOverride claims, and any link that is not http or https, are
                // kept from the WebView; plain web links load in place. With no attached fragment,
                // or if the override throws, false lets the WebView load the URL.
                if (!retval && (urlStr.startsWith("http:") || urlStr.startsWith("https:"))) {
                    Timber.d("Loading url: %s", urlStr)
                    retval = false
                } else {
                    retval = true
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed url override")
        }

        return retval
    }
}
