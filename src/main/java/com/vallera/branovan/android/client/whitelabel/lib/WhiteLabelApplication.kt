/*
 * Glues a white-label Android client to the Branovan SDK and keeps the process-wide state that its
 * screens and services share. onCreate builds the helpers in dependency order: logging,
 * permissions, preferences, the config store, location, the SDK, geofencing, push and the
 * lifecycle registry. Location fixes can start a main search built by buildMainSearch.
 * handleSearchResult then sorts each resource type of a result into the config store, marks the
 * search complete, releases searchLatch and starts or removes geofences. hasAllSites, lastLocation
 * and searchCompleted are read and written across these paths, so calling resetState before
 * switching channels and setupSdk are what let a new channel start fresh. Logout, badge counts,
 * push settings and beacon binding are also kept here, all driven by preferences and the stored
 * configuration.
 */
package com.vallera.branovan.android.client.whitelabel.lib

import app.actions.DataUpdateListener
import app.actions.ResultCallbackListener
import app.actions.ScreenHost
import app.actions.ValueCallback
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.credentials.CredentialManager
import androidx.multidex.MultiDex
import cache.TransactionViewHolder
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AccessibilityHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent
import com.vallera.branovan.android.client.whitelabel.lib.utils.ClearCredentialStateCoroutine
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration
import com.vallera.branovan.android.sdk.BranovanSdkFactory
import com.vallera.branovan.android.sdk.message.BaseMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.model.Configuration
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import com.vallera.branovan.android.sdk.model.Tag
import com.facebook.login.LoginManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.PrivacyManager
import com.urbanairship.UAirship
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource
import app.config.ConfigStore
import app.config.ForEachListener
import app.config.GlobalMessageListener
import app.config.LifecycleStateRunnable
import app.config.LocationHandler
import app.config.LoggingCache
import app.config.PermissionRequestCallback
import app.config.ResultMessageHandler
import app.config.ResultSink
import connection.BeaconServiceConnection
import app.factory.ObjectFactory
import app.geofence.GeofenceManager
import kotlinx.coroutines.launch
import app.location.LocationProvider
import logging.DebugLogTree
import logging.ReleaseLogTree
import app.push.ComponentHelper
import app.push.PushHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActivityRunnable
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * Acts as its own LifecycleOwner; the registry behind lifecycle is created only in onCreate, so
 * reading lifecycle before then fails on the !! dereference.
 */
open class WhiteLabelApplication : Application(), LifecycleOwner {
    /**
     * sdkListener and messageListener go to BranovanSdkFactory.get in setupSdk; locationHandler is
     * added to the location provider each time the app comes to the foreground.
     */
    val sdkListener = PermissionRequestCallback(this, 0)
    val messageListener = GlobalMessageListener(this)
    val locationHandler = LocationHandler(this)
    /**
     * Set when a sites search without the wallet type used the startup page size. While true,
     * searchSites answers from the store and later site results no longer replace stored sites.
     * Cleared by resetState.
     */
    var hasAllSites: Boolean = false
    /**
     * Set by the first handled search result and never cleared in this class; until then
     * startGeofenceMonitoring does nothing.
     */
    var searchCompleted: Boolean = false
    /**
     * Assigned by setupSdk, which onCreate calls, so any use before onCreate throws.
     */
    lateinit var sdk: BranovanSdk
    lateinit var preferences: AppPreferences
    lateinit var locationProvider: LocationProvider
    var beaconService: BeaconScanningService? = null
    /**
     * Holds the return value of bindService and is set only in bindBeaconService, which skips
     * binding while it is true.
     */
    var beaconBound = false
    lateinit var dataStore: ConfigStore
    var beaconConnection: BeaconServiceConnection? = null
    var geofenceManager: GeofenceManager? = null
    var locationSearchCallback: ResultMessageHandler? = null
    var fallbackCallback: ResultMessageHandler? = null
    /**
     * Location the last main search was built with. buildMainSearch sets it; foreground entry,
     * resetState and any non-success result clear it. onLocationUpdate searches again only while
     * it is non-null.
     */
    var lastLocation: Location? = null
    /**
     * Single-count latch that every handled search result counts down; only the first countDown
     * changes it, so waiters are released once per process.
     */
    val searchLatch: CountDownLatch = CountDownLatch(1)
    lateinit var eventBus: ComponentHelper
    lateinit var appState: AccessibilityHelper
    var gate = false
    var taskPool: ObjectFactory? = null
    lateinit var permissionChecker: PermissionHelper
    /**
     * Set after the first initPush attempt even when takeoff threw, so push setup is tried at most
     * once per process.
     */
    var pushInitialized = false
    /** Set once the permissions flow has asked for location, so it asks once per run. */
    var locationPermissionRequested = false
    /**
     * Read and cleared by onActivityAttached, which then resets navigation if no consumer is
     * signed in.
     */
    var needsActivityRefresh = false
    lateinit var timedCache: TransactionViewHolder
    var secondaryActivityRef: WeakReference<Any?>? = null

    var lifecycleRegistry: LifecycleRegistry? = null

    /**
     * These handlers are built in the initializer, so they already exist when onCreate runs;
     * locationSearchCallback is the listener onLocationUpdate passes to the main search.
     */
    init {
        beaconConnection = BeaconServiceConnection(this, 1)
        locationSearchCallback = ResultMessageHandler(this, 0)
        fallbackCallback = ResultMessageHandler(this, 1)
    }

    @JvmField
    var userAgent: String? = null
    /**
     * Monitor for onApplicationForeground2, so two foreground entries cannot interleave their
     * location and beacon setup.
     */
    val lock = Any()
    /**
     * Weak, so a destroyed activity is not kept alive by the Application; set in
     * onActivityAttached and read for window updates and badges.
     */
    var currentActivityRef: WeakReference<Any?>? = null

    /**
     * Returns the cached agent string if it is not blank; otherwise retries the WebView lookup, so
     * the result stays null if that lookup keeps failing.
     */
    fun getUserAgent(): String? {
        if (!AppUtils.isStringBlank(userAgent)) {
            return userAgent
        }

        loadUserAgent()
        return userAgent
    }

    /**
     * Runs in a fixed order: the Facebook session first, then the cached lists and listeners, then
     * preferences, badges, stored credentials and finally the analytics event.
     */
    fun onLogoutSuccess() {
        val logger_logout: Timber.Tree = Timber.asTree()
        logger_logout.d("Handling logout success")

        // A Facebook logout failure is logged and the rest of the logout still runs.
        try {
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
            val logger_fb_logout: Timber.Tree = Timber.asTree()
            logger_fb_logout.e(ex, "Could not log out from facebook")
        }

        val logger_logout_internal: Timber.Tree = Timber.asTree()
        logger_logout_internal.d("Handling logout success, clearing after logout, consumer is: %s", sdk!!.consumer)
        val store = dataStore!!
        // The store's cache and listener list are cast to their concrete types; a different type
        // there would throw ClassCastException before any preference is reset.
        val cache = store.cache as LoggingCache
        cache.remove("list.mystuff")
        cache.remove("list.heroimages")
        cache.remove("list.welcomeimages")
        val listeners = store.properties as CopyOnWriteArrayList<*>
        ForEachListener(2, listeners).dispatch()
        ForEachListener(3, listeners).dispatch()
        val prefs = preferences!!
        val externalType: LoginProvider = prefs.externalLoginType
        val sharedPreferences = prefs.sharedPreferences
        // The login type is stored under its own key ahead of resetExternalLogin.
        sharedPreferences.edit().putString(AppPreferences.PREVIOUS_EXTERNAL_LOGIN_TYPE, externalType.name).apply()
        // The saved email is cleared along with the last map site before the external login itself
        // is reset.
        sharedPreferences.edit().putString(AppPreferences.EMAIL, null).apply()
        prefs.setMapLastSite(null)
        prefs.resetExternalLogin()
        logger_logout_internal.d("Handling logout success, push enabled: %s", prefs.hasNotificationPermission())

        // With notifications allowed, adjustUnreadCount(0) resets the push-enabled count and both
        // badges. Otherwise the push-disabled badge is zeroed and its count is written through the
        // helper setter and again directly under its key.
        if (prefs.hasNotificationPermission()) {
            adjustUnreadCount(0)
        } else {
            updatePushBadge(0)
            preferences!!.setUnreadWalletCountPushDisabled(0)
            preferences!!.sharedPreferences.edit().putInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_DISABLED, 0).apply()
        }

        // Credential clearing is launched in lifecycleScope, which is tied to this Application's
        // registry, so it finishes after this method has returned.
        val credentialService = CredentialManager.create(this)
        lifecycleScope.launch { ClearCredentialStateCoroutine(credentialService).invoke() }
        eventBus!!.logItemEvent(ChannelEvent.LOGOUT, null)
    }

    /** True while a consumer is signed in with the SDK. */
    fun hasSession(): Boolean = sdk.consumer != null

    /**
     * Before a channel switch: forgets what the old channel's search left behind (the all-sites
     * flag and the location of the last search), so the new channel's first search starts afresh.
     */
    fun resetState() {
        hasAllSites = false
        lastLocation = null
    }

    /**
     * Because && binds tighter than ||, the failure branch runs when the search is null, or when
     * the message is not a success and has no result. A non-success message that still carries a
     * result is sorted into the store like a success.
     */
    fun handleSearchResult(sr: SearchResultMessage, login: Boolean) {
        val isSuccess = sr.type == SearchResultMessage.Type.SUCCESS
        if (!isSuccess && sr.result == null || sr.search == null) {
            // Wallet sync is marked failed, and listeners notified, on an SSL failure or when a
            // login search that asked for the wallet got no usable result.
            if (sr.typeExtension == BaseMessage.TypeExtension.FAILED_SSL || login && sr.search != null && sr.search.types.contains(SearchResourceTypes.walletType())) {
                preferences!!.setWalletSyncFailed()
                dataStore!!.notifyListeners()
            }
        } else {
            // Collects the nearby loyalty schemes and offers of this result under each of their
            // tag names; it is rebuilt for every call.
            val displayableMap: HashMap<String?, MutableList<Displayable?>?> = HashMap<String?, MutableList<Displayable?>?>()

            val logger_search_result: Timber.Tree = Timber.asTree()
            // Types are matched by their names, so each requested type is handled once per result,
            // in the order the search lists them.
            for (type in sr.search.types) {
                val typeName = type!!.getName()
                logger_search_result.d("Search result, type:" + type.getName())
                if (typeName == SearchResourceTypes.siteType().getName()) {
                    val sites = sr.result.sites
                    logger_search_result.d("Search sites response size:" + sites.size)
                    // Once all sites are held, the smaller site lists returned by later searches
                    // are not allowed to replace them.
                    if (!hasAllSites) dataStore!!.setSites(sites)

                    // Example: with pageSizeAtStartup unset the expected size is 2000, so a
                    // sites-only search of size 2000 sets the flag. The main search for a
                    // signed-in consumer adds the wallet type and uses pageSize (default 20), so
                    // it never sets it.
                    if (sr.search.size == dataStore!!.configuration.configuration.getInt("pageSizeAtStartup", 2000) &&
                        sr.search.types.contains(SearchResourceTypes.siteType()) && !sr.search.types.contains(
                            SearchResourceTypes.walletType()
                        )) {
                        logger_search_result.d("setting hasAllSites to true")
                        hasAllSites = true
                    }
                } else if (typeName == SearchResourceTypes.heroImageType().getName()) {
                    logger_search_result.d("Got heros from search:" + sr.result.heroImages.size)
                    val heroImages: MutableList<HeroImage> = sr.result.heroImages
                    dataStore!!.setHeroImages(heroImages)

                    // Hero images are stored even from a non-success result that has data, but
                    // preloading runs only on success.
                    if (isSuccess) {
                        val cache = timedCache!!
                        // Only images shown on the web or shared to social networks are preloaded
                        val heroImageShareScreensList = heroImages.filter { heroImage ->
                            arrayOf(HeroImageScreen.WEB, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER)
                                .contains(heroImage.screen)
                        }
                        val heroImageResources: MutableList<String> = ArrayList<String>(heroImageShareScreensList.size)
                        for (heroImage in heroImageShareScreensList) {
                            // An image without a resource still adds an empty-string entry, so the
                            // preload list has one entry per filtered image.
                            val resource = heroImage.resource ?: ""
                            heroImageResources.add(resource)
                        }

                        cache.preload(heroImageResources)
                    }
                } else if (typeName == SearchResourceTypes.welcomeImageType().getName()) {
                    logger_search_result.d("Got welcome images from search:" + sr.result.welcomeImages.size)
                    val store = dataStore!!
                    val welcomeImages = sr.result.welcomeImages
                    // The welcome image list is written while holding the store's monitor, unlike
                    // the other lists set here.
                    synchronized(store) {
                        store.setList("list.welcomeimages", welcomeImages)
                    }
                } else if (typeName == SearchResourceTypes.tagType().getName()) {
                    val tags = sr.result.tags
                    dataStore!!.setTags(tags)
                } else if (typeName == SearchResourceTypes.menuImageType().getName()) {
                    val menuImages = sr.result.menuImages
                    // Set list with menu images from result
                    dataStore!!.setMenuImages(menuImages)
                } else if (typeName == SearchResourceTypes.configurationType().getName()) {
                    val configuration: Configuration? = sr.result.configuration
                    logger_search_result.d("Configuration:" + configuration)
                    // The branch can be entered for a non-success message that has a result, so
                    // the configuration is applied only on success.
                    if (sr.type == SearchResultMessage.Type.SUCCESS) {
                        dataStore!!.updateConfiguration(configuration)
                        // The window is refreshed only if the weakly held activity is still alive.
                        val reference = currentActivityRef
                        val activity =
                            if (reference != null) reference.get() as Activity? else null
                        if (activity != null) DisplayUtils.postWindowUpdate(activity)

                        // Performance collection is turned off when the configuration disables it;
                        // nothing here turns it back on.
                        if (!dataStore!!.configuration.configuration.getBoolean("performanceLoggingEnabled", true)) {
                            val hasLoggingPlugin = FirebasePerformance.getInstance()
                            hasLoggingPlugin.isPerformanceCollectionEnabled = false
                        }
                    }
                } else if (typeName == SearchResourceTypes.nearbyType().getName()) {
                    val nearbys = sr.result.nearby

                    // Each nearby item is classified by its runtime class. Only loyalty schemes
                    // and offers are entered into the per-tag map, and every one of their tags
                    // gets the item.
                    for (nearby1 in nearbys) {
                        if (LoyaltyScheme::class.java.isAssignableFrom(nearby1!!.javaClass)) {
                            val loyaltyScheme = nearby1 as LoyaltyScheme?
                            addToTagMap(loyaltyScheme!!.tags, Displayable.wrap(loyaltyScheme), displayableMap)
                        } else if (Offer::class.java.isAssignableFrom(nearby1.javaClass)) {
                            val offer = nearby1 as Offer?
                            addToTagMap(offer!!.tags, Displayable.wrap(offer), displayableMap)
                        }
                    }

                    // The null key holds the whole filtered nearby list; each tag name then gets
                    // its own list from displayableMap.
                    dataStore!!.setSearchDisplayables(null, AppUtils.filterDisplayables(nearbys))

                    for (entry in displayableMap.entries) {
                        val tagName: String? = entry.key
                        val tagNameDisplayables: MutableList<Displayable?>? = entry.value
                        Timber.d(
                            "Adding number of search displayables for tag:" + tagName + " size:" + tagNameDisplayables!!.size,
                            *arrayOfNulls(0)
                        )
                        dataStore!!.setSearchDisplayables(tagName, tagNameDisplayables)
                    }
                } else if (typeName == SearchResourceTypes.walletType().getName()) {
                    val myStuffs = sr.result.wallet

                    val wrapped: MutableList<Displayable?> = ArrayList<Displayable?>()
                    for (stuff in myStuffs) {
                        wrapped.add(Displayable.wrap(stuff))
                    }

                    dataStore!!.setMyStuff(wrapped)

                    // The sync outcome is recorded only for login searches or searches with more
                    // than one type; a single-type wallet search outside login leaves the stored
                    // sync date and flag as they were.
                    if (login || sr.search.types.size > 1) {
                        if (isSuccess) {
                            val prefs = preferences!!.sharedPreferences
                            val resultEditor = prefs.edit()
                            resultEditor.putLong(AppPreferences.WALLET_SYNC_DATE, Date().time)
                            resultEditor.putBoolean(AppPreferences.WALLET_SYNC_SUCCESS, true)
                            resultEditor.apply()
                        } else {
                            preferences!!.setWalletSyncFailed()
                            dataStore!!.notifyListeners()
                        }
                    }
                }
            }
        }

        // A failed search forgets its location, so onLocationUpdate will not search again until
        // buildMainSearch sets lastLocation once more.
        if (sr.type != SearchResultMessage.Type.SUCCESS) {
            lastLocation = null
        }

        // Completion and the latch are signalled for failures too, so code waiting on the first
        // search is not blocked by an error.
        searchCompleted = true
        searchLatch.countDown()

        // On success, geofencing follows the configuration: a positive locationRadius starts
        // monitoring, while a missing or zero radius removes every geofence registered through the
        // manager's pending intent.
        if (isSuccess) {
            if (dataStore!!.configuration.configuration.getInt("locationRadius", 0) > 0) {
                startGeofenceMonitoring(dataStore!!.sites)
            } else {
                val manager = geofenceManager!!
                manager.geofencingClient
                    .removeGeofences(manager.createPendingIntent())
            }
        }
    }

    /**
     * The sites argument is used here only in the log line; the fences themselves are set up by
     * the manager's setupFences. Nothing happens before the first search result.
     */
    fun startGeofenceMonitoring(sites: ArrayList<*>) {
        val logger: Timber.Tree = Timber.asTree()
        logger.d("Will start region monitoring for " + sites.size + " sites")
        if (searchCompleted) {
            val manager = geofenceManager!!
            logger.d("setupFences called!")
            val application: Context? = manager.application
            if (application != null && application.resources.getBoolean(R.bool.shouldRequestLocation)) {
                val checker = manager.application!!.permissionChecker!!
                // From API 29 on, background location permission is required; on older versions
                // the general location permission is enough.
                val permissionGranted = if (AppVersionUtils.sdkVersion >= 29)
                    checker.hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION")
                else
                    checker.hasLocationPermission()
                if (permissionGranted) {
                    // Debounced under the manager's lock. Example: a setup stamped 3 000 ms ago
                    // gives a difference of 3000 < 10000 and is skipped; after 12 000 ms the time
                    // is stamped first and setup runs. abs() also treats a stamp in the future as
                    // recent.
                    synchronized(manager.lock) {
                        val difference = Math.abs(System.currentTimeMillis() - manager.pendingSetupTime)
                        // Requests within 10 seconds of the previous one are treated as duplicates
                        if (difference < 10000L) {
                            logger.d(
                                "setupFences already processing, returning (NOT starting a duplicate setup), difference in millis with previous request: %s",
                                difference
                            )
                        } else {
                            logger.d("setupFences setupFences(), diff: %s processing timestamp: %s", difference, manager.pendingSetupTime)
                            manager.pendingSetupTime = System.currentTimeMillis()
                            manager.setupFences()
                        }
                    }
                    // Returns whether or not setup ran, so the warning is logged only when the
                    // resource flag is off, the context is missing or permission is denied.
                    return
                }
            }
            logger.w("Cannot setup fences as there are no location permissions given or application reference is null somehow")
        }
    }

    /**
     * Replaces the SDK instance for the given channel. An empty whitelabel_version resource falls
     * back to the app's version name. The channel is saved as LAST_CHANNEL_KEY so the next
     * onCreate starts on it; preferences must already be set.
     */
    fun setupSdk(channel: String?) {
        val server_addr = getString(R.string.server_addr)
        Timber.d("using server url:" + server_addr)
        var whiteLabelVersion = getString(R.string.whitelabel_version)
        if (AppUtils.isStringBlank(whiteLabelVersion)) {
            whiteLabelVersion = AppVersionUtils.getVersionName(this)
        }

        Timber.d("whitelabel version:" + whiteLabelVersion)
        val config: BranovanSdkConfiguration = BranovanSdkConfiguration.Builder()
            .setChannelKey(channel)
            .setServerUrl(server_addr)
            .setWhitelabelVersion(whiteLabelVersion)
            .build()
        sdk = BranovanSdkFactory.get(applicationContext, config, messageListener, sdkListener)

        Timber.d("setting channel key to:" + channel)
        val prefs = preferences!!.sharedPreferences
        prefs.edit().putString(AppPreferences.LAST_CHANNEL_KEY, channel).apply()
    }

    /**
     * Decided only by whether the configured server address contains a fixed test host.
     */
    val isQaServer: Boolean
        get() = getString(R.string.server_addr).contains("https://test-api.example")

    /**
     * Reads the stored configuration of the instance found through AppVersionUtils. A
     * loginAtStartup key there wins even when it is false; otherwise the boolean resource default
     * applies, and with no instance the result is false.
     */
    val isLoginAtStartup: Boolean
        get() {
            val instance = AppVersionUtils.getWhiteLabelApplication(this)

            if (instance != null) {
                val loginAtStartupKey = "loginAtStartup"
                return if (instance.dataStore!!.configuration.configuration.containsKey(loginAtStartupKey)) instance.dataStore!!.configuration.configuration.getBoolean(
                    loginAtStartupKey,
                    false
                ) else instance.preferences!!.context.resources.getBoolean(R.bool.default_login_at_startup)
            }

            return false
        }

    /**
     * Never returns null; when nothing is attached it returns a reference that holds null.
     */
    val currentActivity: WeakReference<Any?>
        get() {
            val reference = currentActivityRef
            return if (reference == null) WeakReference<Any?>(null) else reference
        }

    /**
     * Side effect: records the location used in lastLocation, which onLocationUpdate later
     * compares against. A signed-in consumer gets the wallet type and pageSize (default 20);
     * otherwise the search uses pageSizeAtStartup (default 2000).
     */
    fun buildMainSearch(): Search {
        val logger: Timber.Tree = Timber.asTree()
        logger.d("Executing search for all getItems except sites!")
        val location = locationProvider!!.location
        lastLocation = location
        val builder = Search.Builder()
        builder.addType(SearchResourceTypes.heroImageType())

        if (dataStore!!.configuration.configuration.getBoolean("shouldFetchSitesAtStartup", true)) {
            logger.d("adding sites type to the search")
            builder.addType(SearchResourceTypes.siteType())
        }

        builder.addType(SearchResourceTypes.tagType())
        builder.addType(SearchResourceTypes.nearbyType())
        builder.addType(SearchResourceTypes.configurationType())
        builder.addType(SearchResourceTypes.welcomeImageType())
        // Add menu image types to request the menu images on any search
        builder.addType(SearchResourceTypes.menuImageType())
        builder.setLocation(location)
        val searchDistance = dataStore!!.configuration.searchRadius
        builder.setDistance(searchDistance)
        val pageSize: Int
        if (sdk!!.consumer != null) {
            builder.addType(SearchResourceTypes.walletType())
            pageSize = dataStore!!.configuration.configuration.getInt("pageSize", 20)
        } else {
            pageSize = dataStore!!.configuration.configuration.getInt("pageSizeAtStartup", 2000)
        }
        builder.setSize(pageSize)
        logger.d("Main search, location:" + location + " pagesize:" + pageSize + " distance: " + searchDistance)
        return builder.build()
    }

    /**
     * The order matters: logging comes first, preferences need the permission helper, the location
     * provider needs the store and preferences, and setupSdk writes to preferences.
     */
    override fun onCreate() {
        super.onCreate()
        val resources = resources
        val tree: Timber.Tree
        // A global_stag resource equal to debug, in any case, selects DebugLogTree; anything else
        // selects ReleaseLogTree.
        if (resources != null && "debug".equals(resources.getString(R.string.global_stag), ignoreCase = true)) tree =
            DebugLogTree()
        else tree = ReleaseLogTree()

        val logger_application: Timber.Tree = Timber.asTree()
        // Timber.asTree() is the forest that dispatches to planted trees, and planting it into
        // itself is refused.
        require(tree !== logger_application) { "Cannot plant Timber into itself." }
        Timber.plant(tree)
        logger_application.d("Whitelabel Application onCreate()")
        permissionChecker = PermissionHelper(this, 0)
        preferences = AppPreferences(applicationContext, permissionChecker!!)
        dataStore = ConfigStore(this)
        dataStore!!.addListener(dataListener)
        locationProvider = LocationProvider(applicationContext, dataStore!!, preferences!!, getResources().getBoolean(R.bool.shouldRequestLocation), permissionChecker!!)
        loadUserAgent()
        val channelKey: String?
        if (!AppUtils.isStringBlank(preferences!!.sharedPreferences.getString(AppPreferences.LAST_CHANNEL_KEY, null))) {
            channelKey = preferences!!.sharedPreferences.getString(AppPreferences.LAST_CHANNEL_KEY, null)
        } else {
            channelKey = getString(R.string.channel_key)
        }

        logger_application.d("using channel key to initialize sdk:%s", channelKey)
        setupSdk(channelKey)
        geofenceManager = GeofenceManager(this)
        eventBus = ComponentHelper(this)

        // Push is set up here only if a configuration is already stored; otherwise it stays off
        // until initPush is called.
        if (dataStore!!.hasConfiguration()) {
            initPush()
        }

        appState = AccessibilityHelper(this)
        taskPool = ObjectFactory(5)
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry!!.currentState = Lifecycle.State.CREATED
        // The integer cache_timeout resource is widened to Long for the cache.
        timedCache = TransactionViewHolder(getResources().getInteger(R.integer.cache_timeout).toLong())
        eventBus!!.state = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Configuration keys override the resource app key and secret when non-blank. Takeoff must
     * come before setupPushNotifications, which returns early unless Airship is flying.
     */
    fun initPush() {
        // Guards against initializing push twice
        if (!pushInitialized) {
            try {
                val optionsBuilder = AirshipConfigOptions.newBuilder()
                optionsBuilder.setAnalyticsEnabled(false)
                optionsBuilder.setInProduction(true)
                val urbanAirshipKey = dataStore!!.configuration.configuration.getString("urbanAirshipAppKey", null)
                optionsBuilder.setAppKey(if (AppUtils.isStringBlank(urbanAirshipKey)) getString(R.string.urbanAirshipAppKey) else urbanAirshipKey)
                val urbanAirshipSecretKey = dataStore!!.configuration.configuration.getString("urbanAirshipSecret", null)
                optionsBuilder.setAppSecret(if (AppUtils.isStringBlank(urbanAirshipSecretKey)) getString(R.string.urbanAirshipSecret) else urbanAirshipSecretKey)
                UAirship.takeOff(this, optionsBuilder.build(), null)
                setupPushNotifications()
                val pushHandler = PushHandler(this)
                UAirship.shared().pushManager.notificationProvider = pushHandler
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to initialize push!")
            }

            // Set outside the try block, so a failed takeoff is not retried in this process.
            pushInitialized = true
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry!!

    /**
     * Records the activity weakly, then handles a pending refresh, then refreshes the window if a
     * configuration exists.
     */
    fun onActivityAttached(activity: WhiteLabelMainActivity) {
        currentActivityRef = WeakReference<Any?>(activity)

        // The flag is cleared before acting, and the refresh runs only when no consumer is signed
        // in: the account screen if login is required at startup, otherwise home.
        if (needsActivityRefresh) {
            needsActivityRefresh = false
            if (sdk!!.consumer == null) {
                val nav = activity.navigator
                if (nav!!.app.isLoginAtStartup) {
                    nav.popBackStackSafely()
                    nav.showAccountScreen()
                } else {
                    nav.showHome()
                }

                val mainView = activity.coordinatorLayout
                if (mainView != null) {
                    mainView.post(ActivityRunnable(activity, 1))
                }
            }
        }

        if (dataStore!!.hasConfiguration()) DisplayUtils.postWindowUpdate(activity)
    }

    /**
     * Reads the default agent from a fresh WebView's settings. A null result or an exception keeps
     * the previous value.
     */
    fun loadUserAgent() {
        try {
            val webView = WebView(this)
            val userAgentSettings = webView.getSettings()
            val userAgent = userAgentSettings.getUserAgentString()
            Timber.d("User agent string is:" + userAgent)
            if (userAgent != null) this.userAgent = userAgent
        } catch (ex: Exception) {
            Timber.w(ex, "Exception found when getting user agent string from WebView")
        }
    }

    /**
     * Under lock: forgets the last searched location, registers the location callback, requests a
     * fix, binds the beacon service and marks it foreground.
     */
    fun onApplicationForeground2() {
        synchronized(lock) {
            val logger_foreground: Timber.Tree = Timber.asTree()
            logger_foreground.d("--- FOREGROUND ---")
            lastLocation = null
            logger_foreground.d("onApplicationForeground()")
            val provider = locationProvider!!
            provider.updatesRequested = true
            provider.addCallback(locationHandler)

            val requestingProvider = locationProvider!!
            requestingProvider.requestLocation { ValueCallback(requestingProvider, 5).invoke(it) }
            logger_foreground.d("has configuration: %s", dataStore!!.hasConfiguration())

            // With lastLocation cleared above, this call takes the ignoring branch and starts no
            // search.
            onLocationUpdate(locationProvider!!.location)

            bindBeaconService()
            val service = beaconService
            // The foreground flag reaches the service only once it is connected and the bind
            // succeeded.
            if (service != null && beaconBound) service.setInForeground(true)

            timedCache!!.preload(null)
            DisplayUtils.runOnMainThread(LifecycleStateRunnable(this, 1))
        }
    }

    /**
     * Re-runs the main search only if the new fix is strictly more accurate than the last searched
     * one. Example: last 50 m and new 20 m searches; new 60 m, or a fix without accuracy, is
     * ignored.
     */
    fun onLocationUpdate(location: Location?) {
        if (lastLocation != null && location!!.hasAccuracy() && lastLocation!!.hasAccuracy() && location.getAccuracy() < lastLocation!!.getAccuracy()) {
            // Search calls are serialized on the Application instance, so buildMainSearch's update
            // of lastLocation does not interleave.
            synchronized(this@WhiteLabelApplication) {
                sdk!!.search(locationSearchCallback as MessageListener<SearchResultMessage>, buildMainSearch())
            }
        } else {
            Timber.d(
                "Ignoring update as last location already set to some location in this session",
                *arrayOfNulls(0)
            )
        }
    }

    /**
     * With all sites loaded, the sink gets the stored list synchronously. Otherwise a sites-only
     * search runs at the startup page size, the shape handleSearchResult treats as a complete site
     * list.
     */
    fun searchSites(sink: ResultSink?) {
        if (hasAllSites) {
            if (sink != null) {
                sink.accept(dataStore!!.sites)
            }

            return
        }

        Timber.d("Executing search for sites now")

        val builder = Search.Builder()
        builder.addType(SearchResourceTypes.siteType())
        builder.setLocation(locationProvider!!.location)
        builder.setSize(dataStore!!.configuration.configuration.getInt("pageSizeAtStartup", 2000))
        builder.setDistance(dataStore!!.configuration.searchRadius)

        sdk!!.search(ResultCallbackListener<SearchResultMessage>(this, sink), builder.build())
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. If bindService returns false, beaconBound
     * stays false, so the next foreground entry tries again.
     */
    fun bindBeaconService() {
        val logger: Timber.Tree = Timber.asTree()
        logger.d("Starting to bind switching service")
        logger.d("Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT)

        if (!beaconBound) {
            logger.d("binding beacon service now")
            val applicationContext = applicationContext
            beaconBound = bindService(
                Intent(applicationContext, BeaconScanningService::class.java),
                beaconConnection!!,
                Context.BIND_AUTO_CREATE
            )
            logger.d("binding beacon service now result - %s", beaconBound)
        } else {
            logger.d("Starting beacon service - already bound")
        }
    }

    /**
     * Falls back to the current activity when no host is given. The host must be a
     * WhiteLabelMainActivity, since the cast to that class has no check. Returns false if no
     * activity is available.
     */
    fun updateActivityBadge(callback: ScreenHost?, count: Int): Boolean {
        var callback = callback
        if (callback == null) {
            val reference = currentActivityRef
            callback = if (reference != null) reference.get() as ScreenHost? else null
        }

        if (callback != null) {
            val bottomNav = (callback as WhiteLabelMainActivity).getNavigatorOrDefault()
            return bottomNav.updateWalletBadge(count)
        }

        return false
    }

    /**
     * Does nothing before Airship takeoff. Otherwise it copies the app's notification preference
     * into Airship's push privacy feature and userNotificationsEnabled.
     */
    fun setupPushNotifications() {
        if (!UAirship.isFlying()) {
            return
        }

        val newEnabled = preferences!!.hasNotificationPermission()

        if (newEnabled) {
            val manager = UAirship.shared().privacyManager
            manager.enable(PrivacyManager.FEATURE_PUSH)
        } else {
            UAirship.shared().privacyManager.disable(PrivacyManager.FEATURE_PUSH)
        }

        val pushManager = UAirship.shared().pushManager

        if (pushManager.userNotificationsEnabled != newEnabled) {
            // Stores the flag, asks for the notification permission when enabling, and updates
            // the channel registration.
            pushManager.userNotificationsEnabled = newEnabled
        }
        Timber.d("Pushmanager channel Id on takeoff: %s, enabled: %s", UAirship.shared().channel.id, newEnabled)
    }

    /**
     * Badge failures are logged and not rethrown, so logout continues.
     */
    fun updatePushBadge(count: Int) {
        try {
            updateActivityBadge(null, count)
            AppUtils.updateBadgeCount(this, count)
        } catch (ex: Exception) {
            Timber.e(ex, "Exception thrown when updating unread wallet amount (push disabled)")
        }
    }

    /**
     * A delta of 0 resets the count; any other delta is added and clamped at zero. Example: prev 3
     * and delta -5 gives 0; prev 3 and delta 2 gives 5. Returns true only if both badges updated,
     * and false without changing anything when notifications are not permitted.
     */
    fun adjustUnreadCount(delta: Int): Boolean {
        try {
            if (preferences!!.hasNotificationPermission()) {
                val prefs = preferences!!.sharedPreferences

                val prev = prefs.getInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_ENABLED, 0)

                var newAmount = if (delta == 0) 0 else prev + delta
                if (newAmount < 0) {
                    newAmount = 0
                }

                preferences!!.sharedPreferences.edit().putInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_ENABLED, newAmount).apply()
                val activityUpdated = updateActivityBadge(null, newAmount)
                val badgeUpdated = AppUtils.updateBadgeCount(this, newAmount)
                return if (activityUpdated && badgeUpdated) true else false
            }
            return false
        } catch (ex: Exception) {
            Timber.e(ex, "Exception thrown when updating unread wallet amount (push enabled)")
            return false
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        // Patches the class loader with the secondary dex files, unless the VM loads them itself
        // or this is a test context without ApplicationInfo; a failure stops startup.
        MultiDex.install(newBase)
    }

    /**
     * Built during construction, before onCreate registers it with the config store.
     */
    val dataListener = DataUpdateListener(this, 10)

    companion object {
        const val ZERO: Int = 0

        @JvmStatic
        fun addToTagMap(tags: List<Tag?>?, displayable: Displayable?, tagMap: HashMap<String?, MutableList<Displayable?>?>) {
            if (tags != null) {
                for (tag in tags) {
                    val tagMapDisplayables: MutableList<Displayable?>?
                    if (tagMap.containsKey(tag!!.getName())) {
                        tagMapDisplayables = tagMap[tag.getName()]
                    } else {
                        tagMapDisplayables = ArrayList<Displayable?>()
                    }

                    tagMapDisplayables!!.add(displayable)
                    tagMap.put(tag.getName(), tagMapDisplayables)
                }
            }
        }
    }
}
