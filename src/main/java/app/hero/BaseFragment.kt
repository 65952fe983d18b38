package app.hero

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.actions.ClickAction
import app.actions.ScreenHost
import app.camera.HomeView
import app.backstack.BackStackUtils
import app.navigation.NavigationUtils
import app.callbacks.DismissCallback
import app.factory.ProfileInstallerAdapter
import app.pritefen.HeroImageMenuFragment
import app.widgets.EmptyStateView
import com.bumptech.glide.Glide
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomSwipeRefreshLayout
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.SquareImageView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.MainBackPressCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.NoOpSearchCallbacks
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenNames
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.sdk.BranovanSdk
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * This class provides tools and methods for accessing elements common to all view pages
 * This includes action bar, spinners etc.
 *
 */
abstract class BaseFragment : Fragment(), BackHandler {
    /* The ui configuration to apply to this screen */
    @JvmField var uiConfig: DisplayAttributes? = null

    /* Ready state, reset whenever the view is created */
    @JvmField var ready = false

    @JvmField var hostActivity: FragmentActivity? = null
    @JvmField var gifShown = false
    @JvmField var toolbar: Toolbar? = null
    @JvmField var spinner: ProgressBar? = null
    @JvmField var swipeRefresh: CustomSwipeRefreshLayout? = null
    @JvmField var emptyState: EmptyStateView? = null
    @JvmField var inputMethodManager: InputMethodManager? = null
    @JvmField var actionBarHelper: MultiTypeHolder? = null
    @JvmField var loadingGif: SquareImageView? = null
    @JvmField var savedStatusBarColor: Int? = null
    @JvmField var backCallback: ProfileInstallerAdapter? = null
    @JvmField var screenTag: String? = ""

    /**
     * Called when this fragment is about to be attached to an activity
     *
     * @param context the context attached to this activity
     */

    override fun onAttach(context: Context) {
        // The host has to be stored before findActionBarHelper runs, because that lookup reads
        // mainActivity, which is derived from hostActivity.
        super.onAttach(context)
        Timber.i("onAttach()")
        hostActivity = activity
        actionBarHelper = findActionBarHelper()
        val mainActivity = mainActivity
        // This asks the host to rebuild its options menu now that a new screen is attached.
        mainActivity?.supportInvalidateOptionsMenu()
        hostActivity!!.layoutInflater
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // HeroImageMenuFragment and its subclasses never open the membership card on rotation.
        if (!HeroImageMenuFragment::class.java.isAssignableFrom(this::class.java)) {
            val whiteLabelApplication = whiteLabelApplication
            if (whiteLabelApplication != null) {
                val sdk = whiteLabelApplication.sdk
                //if user logged in show membership card
                if (sdk.consumer != null && whiteLabelApplication.dataStore.configuration.configuration
                        .getBoolean("identityEnabled", false)
                ) {
                    val isSuppressed = isMembershipCardSuppressed(newConfig)
                    if (!isSuppressed) {
                        // Only a turn to landscape opens the card; turning back to portrait does
                        // nothing here.
                        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            val intent = Intent(context, MembershipCardActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses return true to keep the membership card from opening when the device is rotated.
     */
    open fun isMembershipCardSuppressed(newConfig: Configuration): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("onCreate()")
        // hostActivity is already set by onAttach, so the gif view can be looked up from here.
        loadLoadingGif()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.i("onDestroy()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (swipeRefresh != null) {
            // The listener is detached before the reference is dropped, so the layout no longer
            // calls back into this fragment.
            swipeRefresh!!.setListener(null)
            swipeRefresh = null
        }
        spinner = null
        emptyState = null

        if (toolbar != null) {
            toolbar!!.menu.clear()
        }
        toolbar = null
        // Clearing this lets loadLoadingGif look the view up again after the view is recreated.
        loadingGif = null
        Timber.i("onDestroyView()")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.i("onDetach()")
        // This has to run before hostActivity is cleared, since hideKeyboard reaches the activity
        // through mainActivity. A null inputMethodManager, when no view was ever created, throws
        // inside its try and is only logged.
        hideKeyboard()
        hostActivity = null

        if (actionBarHelper != null) {
            // The helper holds the activity weakly, so the activity may already be gone and give
            // null.
            val activity = (actionBarHelper!!.target as WeakReference<*>).get() as AppCompatActivity?
            if (activity != null) {
                activity.setSupportActionBar(null)
            }
            actionBarHelper = null
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.i("onPause()")

        val mainActivity = mainActivity
        // Orientation stays locked while paused. onResume unlocks it again only for a logged-in
        // consumer with identity enabled.
        mainActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)

        // With no host this returns early; any other host must be a WhiteLabelMainActivity for the
        // cast to succeed.
        val activity = hostActivity as WhiteLabelMainActivity? ?: return
        val attributes = uiConfig
        // This mirrors the full-window branch in onResume and restores the startup window on
        // leaving. It is skipped while an overlay screen is shown or when the parent is an
        // OfferDetailFragment.
        if (attributes != null && attributes.isFullScreen && !attributes.useBottomSheetBehavior) {
            val found = NavigationUtils.getTopOverlay(activity)
            if (found == null) {
                val parentType = parentFragment
                if (parentType !is OfferDetailFragment) {
                    DisplayUtils.setupStartupWindow(activity)
                }
            }
        }
    }

    /**
     * Hides the soft input from the device - subclasses can call this to force the hiding of the soft
     * keyboard from their position in the application flow
     */
    fun hideKeyboard() {
        val activity = mainActivity
        val rootView = activity?.currentFocus

        if (rootView != null) {
            try {
                // Flag 0 hides the keyboard unconditionally. Any failure here, including a missing
                // manager, is only logged.
                inputMethodManager!!.hideSoftInputFromWindow(rootView.windowToken, 0)
            } catch (ex: Exception) {
                Timber.w("Exception caught while trying to hide keyboard:$ex")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("onResume()")

        try {
            // The title is only applied while added, and any exception is logged instead of
            // failing the resume.
            if (isAdded) {
                val title = getTitle()
                if (title != null) {
                    // The fragment's own toolbar takes precedence over the activity's support
                    // action bar.
                    if (toolbar != null) {
                        toolbar!!.title = title
                    } else if (actionBarHelper != null) {
                        Timber.i("Setting action bar title for resource: %s", title)
                        val activity = (actionBarHelper!!.target as WeakReference<*>).get() as AppCompatActivity?
                        if (activity != null) {
                            val supportActionBar = activity.supportActionBar
                            if (supportActionBar != null) {
                                supportActionBar.show()
                                supportActionBar.setTitle(title)
                            } else {
                                Timber.w("Could not set title for action bar as support action bar is null")
                            }
                        }
                    } else {
                        Timber.w("Cannot set action bar title as action bar null - i.e detached from activity!")
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to set action bar title")
        }

        val mainActivity = mainActivity
        DisplayUtils.postWindowUpdate(mainActivity as WhiteLabelMainActivity?)

        val whiteLabelApplication = whiteLabelApplication

        if (whiteLabelApplication != null && mainActivity != null) {
            val preferences = whiteLabelApplication.preferences
            if (preferences != null) {
                try {
                    val unreadAmount: Int
                    // The unread count comes from a different preference key depending on
                    // notification permission. A missing key counts as 0.
                    if (preferences.hasNotificationPermission()) {
                        unreadAmount = preferences
                            .sharedPreferences
                            .getInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_ENABLED, 0)
                    } else {
                        unreadAmount = preferences
                            .sharedPreferences
                            .getInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_DISABLED, 0)
                    }
                    whiteLabelApplication.updateActivityBadge(mainActivity, unreadAmount)
                    AppUtils.updateBadgeCount(whiteLabelApplication, unreadAmount)
                } catch (ex: Exception) {
                    Timber.e(ex, "Exception thrown when updating unread wallet amount (gui only)")
                }
            }
        }

        val rootView = view
        if (rootView != null) {
            // This makes window insets dispatch again to the view when the screen comes back.
            rootView.requestApplyInsets()
        }

        if (whiteLabelApplication != null) {
            val sdk = whiteLabelApplication.sdk
            if (sdk.consumer != null && whiteLabelApplication.dataStore.configuration.configuration
                    .getBoolean("identityEnabled", false)
            ) {
                // Sensor rotation is only allowed for a logged-in identity user; turning to
                // landscape then lets onConfigurationChanged open the membership card.
                hostActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }

        val activity = hostActivity as WhiteLabelMainActivity?
        if (activity != null) {
            val attributes = uiConfig
            // Full-screen screens get the full window. Bottom-sheet screens leave the window as it
            // is. Every other screen, including one with no config, gets the startup window.
            if (attributes != null && attributes.isFullScreen && !attributes.useBottomSheetBehavior) {
                DisplayUtils.enableFullWindow(activity)
            } else if (attributes == null || !attributes.useBottomSheetBehavior) {
                DisplayUtils.setupStartupWindow(activity)
            }
        }

        // Retried on each resume because onDestroyView clears loadingGif.
        loadLoadingGif()

        // screenTag defaults to "", so a menu entry is only selected when a subclass set a
        // non-empty tag. The host must then be a WhiteLabelMainActivity.
        if (screenTag?.isNotEmpty() == true) {
            ((hostActivity) as WhiteLabelMainActivity).navigatorOrDefault.setSelectedKey(screenTag!!)
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.i("onStart()")
        // set the status bar to what it should be
        val color = statusBarColor2

        // The current color is saved before being overridden so that onStop can put it back. -1 is
        // stored when the activity is already gone.
        if (actionBarHelper != null) {
            val activity = (actionBarHelper!!.target as WeakReference<*>).get() as AppCompatActivity?
            savedStatusBarColor = if (activity != null) activity.window.statusBarColor else -1
            Timber.i("Setting status bar color to:" + savedStatusBarColor)
            // statusBarColor2 must be non-null whenever an action bar helper is present.
            val colorValue: Int = color!!
            val targetActivity = (actionBarHelper!!.target as WeakReference<*>).get() as AppCompatActivity?
            if (targetActivity != null) {
                targetActivity.window.statusBarColor = colorValue
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.i("onStop()")

        val helper = actionBarHelper
        // The color is restored once and then cleared, so a second onStop without an onStart
        // changes nothing.
        if (savedStatusBarColor != null && helper != null) {
            Timber.i("Restoring status bar color to:%s", savedStatusBarColor!!)
            val colorValue: Int = savedStatusBarColor!!
            val activity = (helper.target as WeakReference<*>).get() as AppCompatActivity?
            if (activity != null) {
                activity.window.statusBarColor = colorValue
            }
            savedStatusBarColor = null
        }
    }

    /**
     * Called immediately after onCreateView(Bundle) has returned, but before any saved state has been restored in to
     * the view. This gives subclasses a chance to initialize themselves once they know their view hierarchy has been
     * completely created. The fragment's view hierarchy is not however attached to its parent at this point.
     *
     *
     * We extend this functionality to look up the spinner progress bar on the main pane and set up the swipe refresh
     * layout on the fragment
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as
     * given here.
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Screens implementing UntrackedFragment are left out of analytics. Logging needs the
        // fragment to be attached.
        if (!UntrackedFragment::class.java.isAssignableFrom(this::class.java)) {
            whiteLabelApplication!!.eventBus.logScreenEvent(
                ScreenNames.forClass(this::class.java.simpleName),
                arguments
            )
            whiteLabelApplication!!.eventBus.logScreenView(
                requireActivity(),
                ScreenNames.forClass(this::class.java.simpleName)
            )
        }

        Timber.i("onViewCreated() %s", this::class.java.simpleName)

        // common code between all fragment implementations
        setupFloatingButton(view)

        val rootView = view.rootView

        inputMethodManager =
            whiteLabelApplication!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        // Locate dynamically the spinner from the main content area of the host activity
        // Look up on the root view on purpose to ensure we get the top level spinner irrespective
        // of what we add to this layout
        spinner = rootView.findViewById<ProgressBar>(R.id.spinner)
        if (spinner != null) {
            val whiteLabelApplication = view.context.applicationContext as WhiteLabelApplication
            val themeHolder = whiteLabelApplication.dataStore.configuration.resolver
            // The theme must define a button color. SRC_IN replaces the spinner's colors with it
            // while keeping the drawable's shape.
            val buttonColor: Int = themeHolder.getColor(ThemeAttr.button)!!
            spinner!!.indeterminateDrawable.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(buttonColor, BlendModeCompat.SRC_IN)
            )
        }
        Timber.i("Spinner after lookup: %s", spinner)
        // Unlike the spinner, the swipe layout is searched only within this fragment's own view.
        swipeRefresh = view.findViewById(R.id.swipe)
        Timber.i("Swipe after layout: %s", swipeRefresh)
        if (swipeRefresh != null) {
            swipeRefresh!!.isRefreshing = false
            swipeRefresh!!.setOnRefreshListener(swipeRefreshListener)
            swipeRefresh!!.setColorSchemeResources(
                R.color.app_red_500, R.color.app_blue_500,
                R.color.app_green_500, R.color.app_purple_500
            )
            val refreshable = isSwipeRefreshable()
            Timber.i("Is swipe refreshable: %s", refreshable)
            // The gesture is enabled only for refreshable screens; by default that means
            // implementers of SwipeRefreshFragment.
            swipeRefresh!!.isEnabled = refreshable
            Timber.i("Swipe refresh layout: %s", swipeRefresh)
            // onDestroyView removes this listener again.
            swipeRefresh!!.setListener(ActivityHolder(this))
        } else {
            Timber.i("Swipe refresh layout not found!")
        }

        ready = false
        // set up the toolbar toggle
        toolbar = view.findViewById(R.id.toolbar)
        val showNavigationIcon = showsNavigationIcon()
        // The toolbar toggle needs both the fragment's toolbar and the host's helper.
        if (toolbar != null && actionBarHelper != null) {
            actionBarHelper!!.setupToolbar(toolbar!!, showNavigationIcon)
        } else {
            Timber.w("Cannot set action bar toggle state as toolbar null or action bar helper null")
        }

        emptyState = view.findViewById(R.id.viewEmpty)

        // fall back to the default display attributes
        if (uiConfig == null) {
            uiConfig = DisplayAttributes.emptyAttributes()
        }

        val attributes = uiConfig
        // Only full-screen screens that do not use bottom-sheet behavior get the app background.
        if (attributes != null && (attributes.isFullScreen && !attributes.useBottomSheetBehavior)) {
            view.setBackgroundResource(R.drawable.app_background_resource)
        }
    }


    /**
     * Shows the spinner progress - subclasses should use this spinner instead of toggling their own efforts
     */
    fun showProgress() {
        // Once the gif is loaded it takes precedence over the spinner. The posted block reads the
        // field again, so a view destroyed in the meantime is skipped.
        if (loadingGif != null && gifShown) {
            DisplayUtils.runOnMainThread { loadingGif?.visibility = View.VISIBLE }
        } else if (spinner != null) {
            DisplayUtils.runOnMainThread { spinner?.visibility = View.VISIBLE }
        } else {
            Timber.w("Cannot show progress as the spinner is null!")
        }
    }

    /**
     * Logs the reason for showing progress and shows the spinner progress
     *
     * @param source what the progress is shown for
     */
    fun showProgressFor(source: String?) {
        Timber.i("Showing progress for:" + source)
        showProgress()
    }

    /**
     * Sets the refreshing state of the swipe refresh view
     *
     * @param refreshing the refreshing state to set this layout to
     */
    fun updateRefreshing(refreshing: Boolean) {
        if (swipeRefresh != null) {
            DisplayUtils.runOnMainThread { swipeRefresh?.isRefreshing = refreshing }
        }
    }

    /**
     * Stops the refresh animation - subclasses can safely call this and it will stop
     * the animation on the main thread
     */
    open fun stopRefreshAnimation() {
        if (swipeRefresh != null) {
            DisplayUtils.runOnMainThread { swipeRefresh?.isRefreshing = false }
        }
    }

    /**
     * Stop the scrolling refresh animation of the swipe refresh layout
     */
    open fun clearRefreshing() {
        if (swipeRefresh != null) {
            // Unlike the other refresh helpers, this is not posted, so it must be called on the
            // main thread.
            swipeRefresh!!.isRefreshing = false
        }
    }

    /**
     * Subclasses should implement/override this method to indicate that a certain page is swipe
     * refreshable.
     *
     * @return true if the fragment is refreshable
     */
    open fun isSwipeRefreshable(): Boolean
        = this is SwipeRefreshFragment

    /**
     * allows the menu manager to ascertain which screens require the slider
     * menu to be visible.
     *
     * @return true if the menu system should be started.
     */
    open fun isSlidingMenuEnabled(): Boolean
        = true

    /**
     * Whether going back is possible from the host activity
     */
    override fun isBackEnabled(): Boolean
        = BackStackUtils.canGoBack(hostActivity)

    /**
     * Gets an instance of the library application
     *
     * @return an instance of the library application
     */
    val whiteLabelApplication: WhiteLabelApplication?
        get() {
            val activity = activity
            return if (activity != null) {
                // Null while detached. Once attached, the application has to be a
                // WhiteLabelApplication for the cast to succeed.
                activity.application as WhiteLabelApplication
            } else {
                null
            }
        }

    open fun findActionBarHelper(): MultiTypeHolder? {
        val mainActivity = mainActivity
        return if (mainActivity != null) MultiTypeHolder(mainActivity as WhiteLabelMainActivity) else null
    }

    val navigator: HomeView
        get() {
            val mainActivity = mainActivity
            val navigator = if (mainActivity != null) {
                (mainActivity as WhiteLabelMainActivity).navigator
            } else {
                null
            }
            // This is never null; without a host the calls go to NoOpSearchCallbacks.
            return navigator ?: NoOpSearchCallbacks()
        }

    /**
     * Obtains the sdk from the white label application
     *
     * @return the registered instance of the sdk
     */
    val sdk: BranovanSdk?
        get() {
            val application = activity?.application as WhiteLabelApplication?
            return application?.sdk
        }

    /**
     * Gets the main activity for access to activity level callbacks
     *
     * @return the main activity base object
     */
    val mainActivity: ScreenHost?
        get() {
            // This reads hostActivity, not activity, so it is null before onAttach, after
            // onDetach, and for hosts that are not a ScreenHost.
            return if (hostActivity?.javaClass?.let { ScreenHost::class.java.isAssignableFrom(it) } == true) {
                hostActivity as ScreenHost?
            } else null
        }

    open fun getTitle(): String?
        = null

    // subclasses can override this to set their status bar color
    open val statusBarColor2: Int?
        get() {
            // This throws when the fragment is not attached.
            val context = requireContext()
            val application = context.applicationContext as WhiteLabelApplication
            return application.dataStore.configuration.resolver.getColor(ThemeAttr.statusBarColor)
        }

    /**
     * Listener for pull-to-refresh gestures
     */
    val swipeRefreshListener = DismissCallback(this, 5)

    /**
     * Resets the refreshing state of the swipe refresh layout
     */
    fun resetRefreshLayout() {
        if (swipeRefresh != null) {
            DisplayUtils.runOnMainThread {
                swipeRefresh?.isRefreshing = false
                swipeRefresh?.destroyDrawingCache()
            }
        }
    }

    fun getLocalizedString(labelResId: Int): String? {
        return AppUtils.getThemeString(whiteLabelApplication!!, labelResId)
    }

    // hides both the spinner and the loading gif
    fun hideLoadingIndicators() {
        if (spinner != null) {
            DisplayUtils.runOnMainThread { spinner?.visibility = View.GONE }
        }
        // The gif is touched only when it was actually loaded.
        if (loadingGif != null && gifShown) {
            DisplayUtils.runOnMainThread { loadingGif?.visibility = View.GONE }
        }
    }

    /**
     * The null check inside a synchronized method registers at most one callback per instance.
     * Once backCallback is set, later calls do nothing, even if no activity was present to
     * register with.
     */
    @Synchronized
    fun registerBackCallback() {
        if (backCallback == null) {
            val callback = ProfileInstallerAdapter(7)
            backCallback = callback
            val activity = activity
            if (activity != null) {
                val onBackPressedDispatcher = activity.onBackPressedDispatcher
                // Because the callback is bound to this fragment's lifecycle, the dispatcher drops
                // it when the fragment is destroyed.
                onBackPressedDispatcher.addCallback(
                    this, MainBackPressCallback(callback, this, onBackPressedDispatcher)
                )
            }
        }
    }

    /**
     * Whether the toolbar of the screen shows the navigation icon
     */
    open fun showsNavigationIcon(): Boolean {
        return this !is WalletFragment
    }

    /*
     * Sets up floating button click listener, visibility and location.
     */
    open fun setupFloatingButton(view: View) {
        val fab = view.findViewById<View>(R.id.fab)
        if (fab != null) {
            // hide/show the FAB
            val config = uiConfig
            if (config == null || config.isFullScreen) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Insets are null while the view is detached, so no shift is made then.
                    val rootWindowInsets: WindowInsets? = fab.rootWindowInsets
                    val displayCutout: DisplayCutout? = rootWindowInsets?.displayCutout
                    // first area covered by the display cutout, if there is one
                    val rect: Rect? = if (displayCutout != null) displayCutout.boundingRects[0] else null
                    if (rect != null) {
                        val params = fab.layoutParams as ViewGroup.MarginLayoutParams
                        // For example, a 56 px button with 16 px margins on each side gives 88. If
                        // the cutout ends within 88 px of the root's right edge, the button is
                        // moved down.
                        val endMargin = params.width + params.rightMargin + params.leftMargin
                        // check whether the button would overlap the cutout
                        val rootView = fab.rootView
                        if (rootView != null && rootView.width - rect.right < endMargin) {
                            // move the button vertically down the screen to avoid the cutout
                            val topMargin = params.topMargin
                            // The safe top inset is added to the existing margin instead of
                            // replacing it.
                            params.topMargin = DisplayUtils.getSafeTopInset(fab) + topMargin
                            fab.layoutParams = params
                        }
                    }
                }
                fab.visibility = View.VISIBLE
                fab.setOnClickListener(ClickAction(this, 1))
            } else {
                fab.visibility = View.GONE
            }
        }
    }

    /**
     * The bottom sheet holding this screen's layout when it is shown as one (see SheetInflater);
     * null otherwise.
     */
    val bottomSheet: View?
        get() = view?.findViewById(R.id.bottom_sheet)

    /**
     * The main activity hosting this screen; throws when the host is another activity.
     */
    fun getMainHost(): WhiteLabelMainActivity = hostActivity as WhiteLabelMainActivity

    /**
     * Asked by the pull-to-refresh layout (through ActivityHolder) whether a gesture is a refresh
     * swipe; screens with their own vertical gestures return false.
     */
    open fun shouldProcessAsSwipeEvent(): Boolean {
        return isSwipeRefreshable()
    }

    /**
     * Attach the loading gif to the image view when the resources enable it
     */
    fun loadLoadingGif() {
        val context = context
        try {
            // The gif is loaded at most once per view, and only with both a context and a host.
            if (loadingGif == null && context != null && hostActivity != null) {
                if (context.resources.getBoolean(
                        com.vallera.branovan.android.client.whitelabel.lib.R.bool.show_loading_gif
                    )
                ) {
                    // gifShown stays false unless a load is actually started, so callers fall back
                    // to the spinner.
                    gifShown = false
                    if (context.resources
                            .getIdentifier("progress", "drawable", context.packageName)
                        != 0
                    ) {
                        if (context.resources
                                .getBoolean(
                                    com.vallera.branovan.android.client.whitelabel.lib
                                        .R.bool.show_loading_gif
                                )
                        ) {
                            // The gif view is looked up in the activity, not in this fragment's
                            // view.
                            loadingGif = hostActivity?.findViewById(R.id.loadingGif)
                            if (loadingGif != null) {
                                Glide.with(context)
                                    .asGif()
                                    .load(com.vallera.branovan.android.client.whitelabel.lib.R.drawable.progress)
                                    .into(loadingGif!!)
                                gifShown = true
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure leaves the spinner as the progress indicator.
            gifShown = false
            Timber.e(ex, "Couldn't assign animated gif to loading view: ")
        }

    }
}
