/*
 * WebChromeClient for a WebPageFragment's web view. It opens popup windows requested by a user
 * gesture, grants geolocation prompts, and hides the fragment's loading indicators once loading
 * finishes.
 */
package app.hero;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import logging.Log2;
import logging.Logger2;

public final class WebChromeClientImpl extends WebChromeClient {
    public final WebPageFragment host;

    public WebChromeClientImpl(WebPageFragment webPageFragment) {
        this.host = webPageFragment;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        // Only popups from a user gesture get a fresh WebView passed back through the
        // WebViewTransport. All others go to the default handling, which declines them.
        if (isUserGesture) {
            WebView popupView = new WebView(webView.getContext());
            ((WebView.WebViewTransport) message.obj).setWebView(popupView);
            message.sendToTarget();
            return true;
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants geolocation to the requesting origin without asking the user. The false retain
        // argument means the grant is not remembered.
        callback.invoke(origin, true, false);
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        Logger2 logger = Log2.logger;
        logger.debug("onProgressChanged: %s", newProgress);
        // A progress of 100 marks a finished load.
        if (newProgress >= 100) {
            this.host.hideLoadingIndicators();
        }
    }
}
