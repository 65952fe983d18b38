/*
 * Shows a web page inside a fragment, set up from its arguments: a title, a url or inline content,
 * a refreshable flag, a post flag and display attributes. onCreate reads the arguments into fields
 * and into uiConfig. onViewCreated then either reuses a WebView from the application's timed
 * cache, keyed by url, or builds and loads a fresh ErrorWebView. onDestroyView detaches that
 * WebView, stores any error text that is showing on it, and puts it back into the cache under the
 * url, so the next view creation reuses the loaded page. The resume, pause, stop and
 * configuration-change callbacks switch the action bar, bottom menu, footer and window flags
 * according to the uiConfig flags and the screen orientation.
 */
package app.hero

import timber.log.Timber

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.pritefen.HeroImageMenuListener
import app.optin.ui.ErrorWebView
import app.sheet.SheetInflater
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.push.BeaconMapper
import androidx.appcompat.content.res.AppCompatResources
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomSwipeRefreshLayout
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedImageView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.CacheEntry
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.FragmentWebViewClient
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import java.util.Date

/**
 * View fields are filled in onViewCreated and set to null in onDestroyView, so the non-null
 * assertions throughout assume that a view exists between those two calls.
 */
open class WebPageFragment : BaseFragment(), HeroImageMenuListener {

    @JvmField
    var webView: WebView? = null
    @JvmField
    var errorText: TextView? = null
    @JvmField
    var errorContainer: ViewGroup? = null
    @JvmField
    var closeButton: ThemedCloseImageButton? = null
    @JvmField
    var heroImageView: ThemedImageView? = null
    @JvmField
    var title: String? = null
    @JvmField
    var url: String? = null
    @JvmField
    var content: String? = null
    /**
     * Set from the arguments in onCreate, where it defaults to true if absent.
     */
    @JvmField
    var refreshable: Boolean = false
    /**
     * Captured in onResume before enterImmersiveMode may hide the toolbar; exitImmersiveMode uses
     * it to decide whether to show the bottom menu again.
     */
    @JvmField
    var toolbarVisible: Boolean = false
    /**
     * Filled by onCreateContextMenu with the hit-test extra when an image is long-pressed; a press
     * on anything else leaves the previous value.
     */
    @JvmField
    var hitTestExtra: String? = null

    @JvmField
    var placeholder: View? = null
    @JvmField
    var footerView: View? = null
    /**
     * Forwarded to HeroImageHelper.loadUrl for fresh views; defaults to false.
     */
    @JvmField
    var post: Boolean = false

    override fun getTitle(): String? {
        return title
    }

    /**
     * Always returns true. As a side effect, when the screen is not full-screen and the home
     * layout is anything other than activityFeed (default 1fullsize), portrait exits immersive
     * mode and landscape enters it. Any other orientation value changes nothing.
     */
    override fun isMembershipCardSuppressed(configuration: Configuration): Boolean {
        val uiConfig = uiConfig!!
        if (!uiConfig.isFullScreen) {
            val activity = hostActivity as WhiteLabelMainActivity?
            if (activity != null) {
                val app = whiteLabelApplication!!
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !"activityFeed".equals(app.dataStore.configuration.configuration.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
                    exitImmersiveMode(activity)
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !"activityFeed".equals(app.dataStore.configuration.configuration.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
                    enterImmersiveMode(activity)
                }
            }
        }

        return true
    }

    override fun isSwipeRefreshable(): Boolean {
        return refreshable
    }

    /**
     * Only WEB, TWITTER and FACEBOOK screens go through a confirm dialog, carrying the fragment,
     * activity and image in a kind-0 PendingAction, and return true. Every other screen, or a
     * missing activity, returns false so the caller handles the click.
     */
    override fun onHeroImageClick(heroImage: HeroImage): Boolean {
        val activity = hostActivity as WhiteLabelMainActivity?
        var confirm = false
        if (heroImage.screen == HeroImageScreen.WEB || heroImage.screen == HeroImageScreen.TWITTER
                || heroImage.screen == HeroImageScreen.FACEBOOK) {
            confirm = true
        }

        if (activity != null && confirm) {
            val helper = hostActivity as WhiteLabelMainActivity
            val actionListener = PendingAction(this, activity, heroImage, 0)

            DisplayUtils.showConfirmDialog(helper, actionListener)
            return true
        }

        return false
    }

    override fun isSlidingMenuEnabled(): Boolean {
        // Allows the sliding menu only near the top of the page: scrollY 5 gives true and 6 gives
        // false.
        return webView!!.scrollY <= 5
    }

    override fun isBackEnabled(): Boolean {
        // Back first steps through the WebView's own history. Only when there is no history does
        // it fall back to the activity-level navigateBack result.
        if (webView!!.canGoBack()) {
            webView!!.goBack()
            return true
        }
        return BeaconMapper.navigateBack(hostActivity)
    }

    override fun clearRefreshing() {
        super.clearRefreshing()

        Timber.d("onSwipeRefresh! reloading page")
        // A swipe refresh ends by reloading the current page, not by rebuilding the fragment.
        webView!!.reload()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val activity = hostActivity as WhiteLabelMainActivity?
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // hide stuff in landscape mode
            footerView!!.visibility = View.GONE
            if (!uiConfig!!.isFullScreen) {
                if (activity!!.supportActionBar != null) {
                    activity.supportActionBar!!.hide()
                }
                activity.hideBottomMenu()
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                DisplayUtils.enableFullWindow(activity)
            }
        } else {
            // Any non-landscape orientation shows the footer only when a close button is
            // configured and restores the window flags from the hasMenu setting.
            if (uiConfig!!.hasCloseButton) {
                footerView!!.visibility = View.VISIBLE
            }

            if (!uiConfig!!.isFullScreen) {
                DisplayUtils.applyWindowFlags(activity!!, uiConfig!!.hasMenu)
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                if (activity.supportActionBar != null && uiConfig!!.hasToolbar) {
                    activity.supportActionBar!!.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")

        // A null arguments bundle is replaced, so each field falls back to its default.
        val arguments = AppUtils.nonNullBundle(arguments)
        title = arguments.getString(WebPageArgument.TITLE.key())
        url = arguments.getString(WebPageArgument.URL.key())
        content = arguments.getString(WebPageArgument.CONTENT.key())
        refreshable = arguments.getBoolean(WebPageArgument.REFRESHABLE.key(), true)
        post = arguments.getBoolean(WebPageArgument.POST.key(), false)
        val attrs = arguments.getParcelable<DisplayAttributes>(WebPageArgument.DISPLAYATTRIBUTES.key())
        // Missing display attributes become empty attributes, so uiConfig is non-null after
        // onCreate; onCreateView and the lifecycle methods below rely on that.
        uiConfig = if (attrs != null) attrs else DisplayAttributes.emptyAttributes()

        updateRefreshing(refreshable)
        registerBackCallback()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val result = webView!!.hitTestResult
        val listener = ImageMenuClickListener(this)
        // Menu items are added only for a plain image or an image inside a link; other hit types
        // give no extra items.
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.add(Menu.NONE, 142133, 0, getLocalizedString(R.string.SAVE_IMAGE)).setOnMenuItemClickListener(listener)
            menu.add(Menu.NONE, 142134, 1, getLocalizedString(R.string.COPY_IMAGE_URL)).setOnMenuItemClickListener(listener)
            hitTestExtra = result.extra
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // In bottom-sheet mode the same layout is wrapped by SheetInflater using uiConfig.
        if (uiConfig!!.useBottomSheetBehavior) {
            return SheetInflater.inflate(inflater, container, R.layout.fragment_webpage, uiConfig!!)
        }

        return inflater.inflate(R.layout.fragment_webpage, container, false)
    }

    /**
     * The WebView outlives this view: it is stopped, detached from its parent so it can be
     * reattached later, stripped of its chrome client, and cached. Error state is copied onto it
     * before the fields are cleared at the end.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val wv = webView
        if (wv != null) {
            wv.stopLoading()
            val parent = webView!!.parent as ViewGroup?
            if (parent != null) {
                parent.removeView(webView)
            }
            webView!!.webChromeClient = null
            if (webView is ErrorWebView) {
                val ew = webView as ErrorWebView
                // Only an error that is currently visible is saved; onViewCreated shows it again
                // once and then clears it.
                if (errorContainer!!.visibility == View.VISIBLE) {
                    val errorText = errorText!!.text.toString()
                    ew.hasSavedErrorState = true
                    ew.errorMessage = errorText
                }
            }

            // add to cache
            val cache = whiteLabelApplication!!.timedCache
            val key = url
            // Pages loaded from content with no url are never cached and are rebuilt each time.
            if (key != null) {
                @Suppress("UNCHECKED_CAST")
                val entries = cache.cache as MutableMap<String, CacheEntry>
                // Putting under the same url replaces an earlier entry, stamped with the current
                // time.
                entries.put(key, CacheEntry(Date(), webView!!, key))
            }
            // Unregistered here because onViewCreated registers the context menu again when it
            // reuses the view.
            unregisterForContextMenu(webView!!)
        }
        webView = null
        errorContainer = null
        errorText = null
        heroImageView = null
        placeholder = null
        footerView = null
    }

    override fun onPause() {
        super.onPause()
        val activity = hostActivity as WhiteLabelMainActivity?
        if (activity == null) {
            return
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        if (webView != null) {
            // Pause failures from the WebView are only logged, so the rest of onPause still runs.
            try {
                webView!!.onPause()
            } catch (e: Exception) {
                Timber.e(e, "Exception when pausing webview")
            }
        }

        placeholder!!.visibility = View.GONE
        hideLoadingIndicators()

        // Pairs with addListener at the end of onResume, so the fragment only listens to the
        // navigator while resumed.
        activity.getNavigatorOrDefault().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume()")

        val toolbarView = (hostActivity as WhiteLabelMainActivity).findViewById<View>(R.id.toolbar)
        // Read before the orientation and immersive changes below, which may hide the toolbar.
        toolbarVisible = toolbarView != null && toolbarView.visibility == View.VISIBLE

        (hostActivity as WhiteLabelMainActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        (hostActivity as WhiteLabelMainActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        if (!uiConfig!!.isFullScreen) {
            // With no signed-in consumer and login required at startup, the account screen is
            // shown over this page.
            if (whiteLabelApplication!!.sdk.consumer == null && whiteLabelApplication!!.isLoginAtStartup) {
                (hostActivity as WhiteLabelMainActivity).navigator.showAccountScreen()
            }
            (hostActivity as WhiteLabelMainActivity).supportInvalidateOptionsMenu()

            val actionBar = (hostActivity as WhiteLabelMainActivity).supportActionBar
            if (actionBar != null) {
                val titleView = (hostActivity as WhiteLabelMainActivity).findViewById<TextView>(R.id.actionBarTitle)
                titleView.text = title
                heroImageView!!.setOnClickListener(BackClickListener(this, 0))
                // The back drawable is tinted with the theme's actionBarText colour; the
                // close-button listener and the disabled up indicator are only applied if the
                // drawable loads.
                val back = AppCompatResources.getDrawable(hostActivity as WhiteLabelMainActivity, R.drawable.ic_new_back)
                if (back != null) {
                    val application = (hostActivity as WhiteLabelMainActivity).applicationContext as WhiteLabelApplication
                    val themeResources = application.dataStore.configuration.resolver
                    back.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeResources.getColor(ThemeAttr.actionBarText),
                            BlendModeCompat.SRC_ATOP)
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    closeButton!!.setOnClickListener(BackClickListener(this, 1))
                }
            }
        }

        if (webView != null) {
            try {
                webView!!.onResume()
            } catch (e: Exception) {
                Timber.e(e, "Exception when resuming webview")
            }
        }

        footerView!!.setOnClickListener(BackClickListener(this, 2))

        // The footer acts as a close control and is visible only for full-screen pages that have a
        // close button.
        if (uiConfig!!.isFullScreen && uiConfig!!.hasCloseButton) {
            footerView!!.visibility = View.VISIBLE
        } else {
            footerView!!.visibility = View.GONE
        }

        // Applied last so its visibility rules take effect after the footer and action-bar setup
        // above.
        enterImmersiveMode(hostActivity as WhiteLabelMainActivity)

        val activity = hostActivity as WhiteLabelMainActivity?
        if (activity != null) {
            activity.getNavigatorOrDefault().addListener(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen restores the normal window chrome even if onPause returned early.
        exitImmersiveMode(hostActivity as WhiteLabelMainActivity)
    }

    /**
     * Full-screen pages get a full window, a footer if they have a close button, and no bottom
     * menu unless in bottom-sheet mode. Other pages hide the bottom menu only when they have
     * neither a menu nor bottom-sheet mode. The action bar is hidden whenever hasToolbar is false.
     */
    fun enterImmersiveMode(activity: WhiteLabelMainActivity) {
        if (uiConfig!!.isFullScreen) {
            DisplayUtils.enableFullWindow(activity)
            if (uiConfig!!.hasCloseButton) {
                footerView!!.visibility = View.VISIBLE
            }
            if (!uiConfig!!.useBottomSheetBehavior) {
                activity.hideBottomMenu()
            }
        } else if (!uiConfig!!.hasMenu && !uiConfig!!.useBottomSheetBehavior) {
            activity.hideBottomMenu()
        }

        if (!uiConfig!!.hasToolbar) {
            val actionBar = activity.supportActionBar
            if (actionBar != null) {
                actionBar.hide()
            }
        }
    }

    fun exitImmersiveMode(activity: WhiteLabelMainActivity) {
        if (!uiConfig!!.useBottomSheetBehavior) {
            // Bottom-sheet pages keep their window as it is; the startup window is restored only
            // for the others.
            DisplayUtils.setupStartupWindow(activity)
        }
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.show()
            val application = activity.application as WhiteLabelApplication
            // Shows the bottom menu only if the toolbar was visible at resume and either login is
            // not required at startup or a consumer is signed in.
            if (toolbarVisible && (!application.isLoginAtStartup || application.sdk.consumer != null)) {
                activity.showBottomMenu()
            }
        }
        // Pages that are not full-screen always hide the footer and show the bottom menu, whatever
        // the check above decided.
        if (!uiConfig!!.isFullScreen) {
            footerView!!.visibility = View.GONE
            activity.showBottomMenu()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checking cache on restore
        val cachedWebView = whiteLabelApplication!!.timedCache.get(url)
        val loadUrl: Boolean
        if (cachedWebView != null) {
            loadUrl = false
            val parent = cachedWebView.parent as ViewGroup?
            if (parent != null) {
                //If its still got a parent (stale view) remove it
                parent.removeView(cachedWebView)
            }
            webView = cachedWebView
            // onDestroyView unregistered it, so the reused view is registered again.
            registerForContextMenu(cachedWebView)
        } else {
            loadUrl = true
            val context = view.context
            // A fresh view is an ErrorWebView, so it can carry error state through the cache.
            val webView = ErrorWebView(context, null, android.R.attr.webViewStyle)
            this.webView = webView
        }

        webView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val swipe = view.findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The WebView is placed inside the swipe layout so that pull-to-refresh wraps the page.
        swipe.addView(webView)
        swipe.disableChildDrawingOrder()

        errorContainer = view.findViewById<View>(R.id.errorContainer) as ViewGroup
        errorContainer!!.visibility = View.GONE
        errorText = view.findViewById<View>(R.id.webError) as TextView
        placeholder = view.findViewById(R.id.placeholder)
        closeButton = view.findViewById<View>(R.id.topBarBackButton) as ThemedCloseImageButton
        heroImageView = view.findViewById<View>(R.id.imageview) as ThemedImageView
        val titleView = view.findViewById<TextView>(R.id.actionBarTitle)
        titleView.text = title
        val application = view.context.applicationContext as WhiteLabelApplication
        val themeResources = application.dataStore.configuration.resolver
        titleView.setTextColor(themeResources.getColor(ThemeAttr.actionBarText))

        // Set up the web view client for a freshly created web view
        if (loadUrl) {
            val client = FragmentWebViewClient(url ?: "", this)
            webView!!.webViewClient = client
        }

        if (loadUrl) {
            webView!!.settings.loadWithOverviewMode = true
            webView!!.settings.javaScriptEnabled = true

            webView!!.settings.builtInZoomControls = true
            webView!!.settings.displayZoomControls = false
            webView!!.settings.loadsImagesAutomatically = true
            webView!!.settings.setSupportZoom(true)
            webView!!.setInitialScale(1)
            webView!!.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView!!.settings.useWideViewPort = true
            webView!!.settings.setGeolocationEnabled(true)
            webView!!.settings.domStorageEnabled = true
            webView!!.settings.databaseEnabled = true
            webView!!.settings.setSupportMultipleWindows(true)
            registerForContextMenu(webView!!)

            // Accept third-party cookies in the web view
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            // A url takes priority over content; inline content is loaded as data with null mime
            // type and encoding, which WebView treats as text/html.
            if (url != null) {
                Timber.d("Loading url to webview: %s", url)
                HeroImageHelper.loadUrl(webView, url, post)
            } else {
                webView!!.loadData(content, null, null)
            }
        } else if (ErrorWebView::class.java.isAssignableFrom(webView!!.javaClass)) {
            // Restore error state
            val ew = webView as ErrorWebView
            // A cached view gets a client bound to this fragment instance.
            ew.setWebViewClient(FragmentWebViewClient(url ?: "", this))
            // A saved error is shown once and cleared; otherwise the placeholder is hidden because
            // the page is already loaded.
            if (ew.hasSavedErrorState) {
                val errorMsg = ew.errorMessage
                errorContainer!!.visibility = View.VISIBLE
                errorText!!.text = errorMsg
                ew.hasSavedErrorState = false
                ew.errorMessage = null
            } else {
                placeholder!!.visibility = View.GONE
            }
        } else {
            placeholder!!.visibility = View.GONE
        }
        Timber.d("Refreshable: %s", refreshable)
        // Set for both fresh and cached views, since onDestroyView cleared the chrome client.
        val wvCClient = WebChromeClientImpl(this)
        webView!!.webChromeClient = wvCClient

        // Looked up last; the lifecycle methods above dereference footerView, so they rely on
        // onViewCreated having run first.
        footerView = view.findViewById<View>(R.id.adFooter)
        if (uiConfig!!.useBottomSheetBehavior) {
            // Bottom-sheet mode turns off pull-to-refresh so that it does not compete with the
            // sheet's drag.
            swipe.isEnabled = false
        }
    }
}
