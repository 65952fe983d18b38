package com.vallera.branovan.android.client.whitelabel.lib

import app.actions.DataUpdateListener
import app.actions.ResultCallbackListener
import app.actions.ScreenHost
import app.actions.ValueCallback
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.location.Location
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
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
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.model.Configuration
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import com.vallera.branovan.android.sdk.model.Tag
import com.urbanairship.UAirship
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
import credentials.CredentialProviderService
import app.factory.ObjectFactory
import app.geofence.GeofenceManager
import kotlinx.coroutines.launch
import l6.C_2
import app.location.LocationProvider
import logging.DebugLogTree
import m7.f_2
import app.push.ComponentHelper
import app.push.PushHandler
import tasks.ActivityRunnable
import xd.b_2
import xd.d_2
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

open class WhiteLabelApplication : Application(), LifecycleOwner {
    val sdkListener = PermissionRequestCallback(this, 0)
    val messageListener = GlobalMessageListener(this)
    val locationHandler = LocationHandler(this)
    var hasAllSites: Boolean = false
    var searchCompleted: Boolean = false
    var sdk: BranovanSdk? = null
    var preferences: AppPreferences? = null
    var locationProvider: LocationProvider? = null
    var beaconService: BeaconScanningService? = null
    var beaconBound = false
    var dataStore: ConfigStore? = null
    var beaconConnection: BeaconServiceConnection? = null
    var geofenceManager: GeofenceManager? = null
    var locationSearchCallback: ResultMessageHandler? = null
    var fallbackCallback: ResultMessageHandler? = null
    var lastLocation: Location? = null
    /**
     * Count of 1, released by the first handled search result.
     */
    val searchLatch: CountDownLatch = CountDownLatch(1)
    var eventBus: ComponentHelper? = null
    var appState: AccessibilityHelper? = null
    var gate = false
    var taskPool: ObjectFactory? = null
    var permissionChecker: PermissionHelper? = null
    var pushInitialized = false
    var needsActivityRefresh = false
    var timedCache: TransactionViewHolder? = null
    var secondaryActivityRef: WeakReference<Any?>? = null

    var lifecycleRegistry: LifecycleRegistry? = null

    init {
        beaconConnection = BeaconServiceConnection(this, 1)
        locationSearchCallback = ResultMessageHandler(this, 0)
        fallbackCallback = ResultMessageHandler(this, 1)
    }

    @JvmField
    var userAgent: String? = null
    val lock = Any()
    var currentActivityRef: WeakReference<Any?>? = null

    fun getUserAgent(): String? {
        // A blank cached value triggers another WebView load on every call.
        if (!AppUtils.isStringBlank(userAgent)) {
            return userAgent
        }

        loadUserAgent()
        return userAgent
    }

    fun onLogoutSuccess() {
        val logger_logout: b_2 = d_2.a
        logger_logout.b("Handling logout success", *arrayOfNulls(0))

        try {
            // A failure here is logged and logout continues.
            x4.A_2.i.c().d()
        } catch (ex: Exception) {
            val logger_fb_logout: b_2 = d_2.a
            logger_fb_logout.d(ex, "Could not log out from facebook", *arrayOfNulls(0))
        }

        val logger_logout_internal: b_2 = d_2.a
        logger_logout_internal.b("Handling logout success, clearing after logout, consumer is: %s", sdk!!.consumer)
        val store = dataStore!!
        val cache = store.cache as LoggingCache
        // Cached lists are removed before listeners are dispatched.
        cache.remove("list.mystuff")
        cache.remove("list.heroimages")
        cache.remove("list.welcomeimages")
        val listeners = store.listeners as CopyOnWriteArrayList<*>
        ForEachListener(2, listeners).dispatch()
        ForEachListener(3, listeners).dispatch()
        val prefs = preferences!!
        val externalType: LoginProvider = prefs.externalLoginType
        val sharedPreferences = prefs.sharedPreferences
        // The login type is stored under its own key ahead of clearSession.
        sharedPreferences.edit().putString(AppPreferences.KEY_LAST_LOGIN_TYPE, externalType.name).apply()
        sharedPreferences.edit().putString(AppPreferences.KEY_LAST_EMAIL, null).apply()
        prefs.setMapLastSite(null)
        prefs.clearSession()
        logger_logout_internal.b("Handling logout success, push enabled: %s", prefs.hasNotificationPermission())

        // With notification permission, adjustUnreadCount(0) resets the stored count and both
        // badges. Without it, the badge and the push-disabled counters are zeroed directly.
        if (prefs.hasNotificationPermission()) {
            adjustUnreadCount(0)
        } else {
            updatePushBadge(0)
            preferences!!.setUnreadWalletCountPushDisabled(0)
            preferences!!.sharedPreferences.edit().putInt(AppPreferences.KEY_PUSH_DISABLED_BADGE_COUNT, 0).apply()
        }

        val credentialService = CredentialProviderService(this, 0)
        // The coroutine runs in this application's lifecycleScope.
        lifecycleScope.launch(block = ClearCredentialStateCoroutine(credentialService, null))
        eventBus!!.logItemEvent(ChannelEvent.LOGOUT, null)
    }

    fun handleSearchResult(sr: SearchResultMessage, login: Boolean) {
        val isSuccess = sr.type == SearchResultMessage.Type.SUCCESS
        // Because && binds tighter than ||, results are skipped only when the search is missing,
        // or when the search failed and also has no result. A failed search that still carries a
        // result is processed below.
        if (!isSuccess && sr.result == null || sr.search == null) {
            // Wallet sync success is cleared, and listeners notified, on an SSL failure or on a
            // login search that included the wallet type. Other failures leave the sync state
            // untouched.
            if (sr.typeExtension == BaseMessage.TypeExtension.FAILED_SSL || login && sr.search != null && sr.search.types.contains(SearchResourceTypes.walletType())) {
                preferences!!.clearWalletSyncSuccess()
                dataStore!!.notifyListeners()
            }
        } else {
            val displayableMap: HashMap<String?, MutableList<Displayable?>?> = HashMap<String?, MutableList<Displayable?>?>()

            val logger_search_result: b_2 = d_2.a
            for (type in sr.search.types) {
                val typeName = type!!.getName()
                logger_search_result.b("Search result, type:" + type.getName(), *arrayOfNulls(0))
                if (typeName == SearchResourceTypes.siteType().getName()) {
                    val sites = sr.result.sites
                    logger_search_result.b("Search sites response size:" + sites.size)
                    // Once the full site list is held, later site results no longer overwrite it.
                    if (!hasAllSites) dataStore!!.setSites(sites)

                    // hasAllSites becomes true only for a site search without the wallet type
                    // whose size equals pageSizeAtStartup (default 2000). This matches the main
                    // search built with no consumer.
                    if (sr.search.size == dataStore!!.configurationOrDefault.values.getInt("pageSizeAtStartup", 2000) &&
                        sr.search.types.contains(SearchResourceTypes.siteType()) && !sr.search.types.contains(
                            SearchResourceTypes.walletType()
                        )) {
                        logger_search_result.b("setting hasAllSites to true")
                        hasAllSites = true
                    }
                } else if (typeName == SearchResourceTypes.heroImageType().getName()) {
                    logger_search_result.b("Got heros from search:" + sr.result.heroImages.size)
                    val heroImages: MutableList<HeroImage> = sr.result.heroImages
                    dataStore!!.setHeroImages(heroImages)

                    if (isSuccess) {
                        val cache = timedCache!!
                        // Only images shown on the web or shared to social networks are preloaded
                        val heroImageShareScreensList = heroImages.filter { heroImage ->
                            arrayOf(HeroImageScreen.WEB, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER)
                                .contains(heroImage.screen)
                        }
                        val heroImageResources: MutableList<String> = ArrayList<String>(heroImageShareScreensList.size)
                        for (heroImage in heroImageShareScreensList) {
                            // A missing resource becomes an empty string, so there is one entry
                            // per filtered image.
                            val resource = heroImage.resource ?: ""
                            heroImageResources.add(resource)
                        }

                        cache.preload(heroImageResources)
                    }
                } else if (typeName == SearchResourceTypes.welcomeImageType().getName()) {
                    logger_search_result.b("Got welcome images from search:" + sr.result.welcomeImages.size)
                    val store = dataStore!!
                    val welcomeImages = sr.result.welcomeImages
                    // The list is written while holding the store's monitor.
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
                    logger_search_result.b("Configuration:" + configuration)
                    // The configuration is applied only on a successful result.
                    if (sr.type == SearchResultMessage.Type.SUCCESS) {
                        dataStore!!.updateConfiguration(configuration)
                        val reference = currentActivityRef
                        val activity =
                            if (reference != null) reference.get() as Activity? else null
                        if (activity != null) DisplayUtils.postWindowUpdate(activity)

                        // The default is true, so this runs only when the configuration explicitly
                        // disables performance logging.
                        if (!dataStore!!.configurationOrDefault.values.getBoolean("performanceLoggingEnabled", true)) {
                            val hasLoggingPlugin = f_2.d().b(c8.b_2::class.java) as c8.b_2
                            hasLoggingPlugin.a()
                        }
                    }
                } else if (typeName == SearchResourceTypes.nearbyType().getName()) {
                    val nearbys = sr.result.nearby

                    for (nearby1 in nearbys) {
                        // Only LoyaltyScheme and Offer items are indexed by tag. All items still
                        // reach filterDisplayables.
                        if (LoyaltyScheme::class.java.isAssignableFrom(nearby1!!.javaClass)) {
                            val loyaltyScheme = nearby1 as LoyaltyScheme?
                            addToTagMap(loyaltyScheme!!.tags, Displayable.wrap(loyaltyScheme), displayableMap)
                        } else if (Offer::class.java.isAssignableFrom(nearby1.javaClass)) {
                            val offer = nearby1 as Offer?
                            addToTagMap(offer!!.tags, Displayable.wrap(offer), displayableMap)
                        }
                    }

                    // The null key holds the untagged full list, and each tag gets its own list
                    // below.
                    dataStore!!.setSearchDisplayables(null, AppUtils.filterDisplayables(nearbys))

                    for (entry in displayableMap.entries) {
                        val tagName: String? = entry.key
                        val tagNameDisplayables: MutableList<Displayable?>? = entry.value
                        d_2.a.b(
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

                    // Sync time and success are written only for a login search or a combined
                    // search. A wallet-only refresh leaves them as they were.
                    if (login || sr.search.types.size > 1) {
                        if (isSuccess) {
                            val prefs = preferences!!.sharedPreferences
                            val resultEditor = prefs.edit()
                            resultEditor.putLong(AppPreferences.KEY_WALLET_SYNC_TIME, Date().time)
                            resultEditor.putBoolean(AppPreferences.KEY_WALLET_SYNC_SUCCESS, true)
                            resultEditor.apply()
                        } else {
                            preferences!!.clearWalletSyncSuccess()
                            dataStore!!.notifyListeners()
                        }
                    }
                }
            }
        }

        // With lastLocation null, onLocationUpdate skips searching until buildMainSearch sets it
        // again.
        if (sr.type != SearchResultMessage.Type.SUCCESS) {
            lastLocation = null
        }

        // The latch has a count of 1, so the first completed search releases every waiter, whether
        // it succeeded or failed. Later countDowns have no effect.
        searchCompleted = true
        searchLatch.countDown()

        if (isSuccess) {
            // A positive locationRadius turns on monitoring. Zero or a missing value removes any
            // registered geofences instead.
            if (dataStore!!.configurationOrDefault.values.getInt("locationRadius", 0) > 0) {
                startGeofenceMonitoring(dataStore!!.sites)
            } else {
                val manager = geofenceManager!!
                manager.geofencingClient
                    .removeGeofences(manager.pendingIntent)
                    .b(C_2())
            }
        }
    }

    fun startGeofenceMonitoring(sites: ArrayList<*>) {
        val logger: b_2 = d_2.a
        logger.b("Will start region monitoring for " + sites.size + " sites", *arrayOfNulls(0))
        // Nothing is set up until a search result has been handled.
        if (searchCompleted) {
            val manager = geofenceManager!!
            logger.b("setupFences called!")
            val application: Context? = manager.application
            if (application != null && application.resources.getBoolean(R.bool.shouldRequestLocation)) {
                val checker = manager.application!!.permissionChecker!!
                // From API 29, background location permission is required, not just foreground
                // location.
                val permissionGranted = if (AppVersionUtils.apiLevel >= 29)
                    checker.hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION")
                else
                    checker.hasLocationPermission()
                if (permissionGranted) {
                    synchronized(manager.lock) {
                        // abs keeps the check working if the clock moves backwards. A request
                        // within 10000 ms of the last accepted setup is dropped, and the timestamp
                        // is refreshed only when setup actually runs.
                        val difference = Math.abs(System.currentTimeMillis() - manager.lastSetupTime)
                        // Requests within 10 seconds of the previous one are treated as duplicates
                        if (difference < 10000L) {
                            logger.b(
                                "setupFences already processing, returning (NOT starting a duplicate setup), difference in millis with previous request: %s",
                                difference
                            )
                        } else {
                            logger.b("setupFences collectSites(), diff: %s processing timestamp: %s", difference, manager.lastSetupTime)
                            manager.lastSetupTime = System.currentTimeMillis()
                            manager.collectSites()
                        }
                    }
                    // Once the permission is granted, the method returns whether or not setup ran.
                    // The warning below is logged only when the flag, the context or the
                    // permission is missing.
                    return
                }
            }
            logger.m("Cannot setup fences as there are no location permissions given or application reference is null somehow")
        }
    }

    fun setupSdk(channel: String?) {
        val server_addr = getString(R.string.server_addr)
        d_2.a.b("using server url:" + server_addr, *arrayOfNulls(0))
        var whiteLabelVersion = getString(R.string.whitelabel_version)
        // A blank version resource falls back to the package version name.
        if (AppUtils.isStringBlank(whiteLabelVersion)) {
            whiteLabelVersion = AppVersionUtils.getVersionName(this)
        }

        d_2.a.b("whitelabel version:" + whiteLabelVersion)
        val config: BranovanSdkConfiguration = BranovanSdkConfiguration.Builder()
            .setChannelKey(channel)
            .setServerUrl(server_addr)
            .setWhitelabelVersion(whiteLabelVersion)
            .build()
        // Each call replaces the SDK instance. The channel is then saved for the next launch.
        sdk = BranovanSdkFactory.get(applicationContext, config, messageListener, sdkListener)

        d_2.a.b("setting channel key to:" + channel)
        val prefs = preferences!!.sharedPreferences
        prefs.edit().putString(AppPreferences.lastChannelKey, channel).apply()
    }

    /**
     * This is a substring match on the server address.
     */
    val isQaServer: Boolean
        get() = getString(R.string.server_addr).contains("https://test-api.example")

    val isLoginAtStartup: Boolean
        get() {
            val instance = AppVersionUtils.getWhiteLabelApplication(this)

            if (instance != null) {
                val loginAtStartupKey = "loginAtStartup"
                // A server-provided loginAtStartup overrides the bundled default. False is
                // returned when no application instance is found.
                return if (instance.dataStore!!.configurationOrDefault.values.containsKey(loginAtStartupKey)) instance.dataStore!!.configurationOrDefault.values.getBoolean(
                    loginAtStartupKey,
                    false
                ) else instance.preferences!!.context.resources.getBoolean(R.bool.default_login_at_startup)
            }

            return false
        }

    val currentActivity: WeakReference<Any?>
        get() {
            val reference = currentActivityRef
            // Never returns null. An empty reference is returned before any activity attaches.
            return if (reference == null) WeakReference<Any?>(null) else reference
        }

    fun buildMainSearch(): Search {
        val logger: b_2 = d_2.a
        logger.b("Executing search for all getItems except sites!", *arrayOfNulls(0))
        val location = locationProvider!!.location
        // Stored so later location updates can be compared against the fix this search used.
        lastLocation = location
        val builder = Search.Builder()
        builder.addType(SearchResourceTypes.heroImageType())

        // Sites are included by default unless the configuration turns them off.
        if (dataStore!!.configurationOrDefault.values.getBoolean("shouldFetchSitesAtStartup", true)) {
            logger.b("adding sites type to the search")
            builder.addType(SearchResourceTypes.siteType())
        }

        builder.addType(SearchResourceTypes.tagType())
        builder.addType(SearchResourceTypes.nearbyType())
        builder.addType(SearchResourceTypes.configurationType())
        builder.addType(SearchResourceTypes.welcomeImageType())
        // Add menu image types to request the menu images on any search
        builder.addType(SearchResourceTypes.menuImageType())
        builder.setLocation(location)
        val searchDistance = dataStore!!.configurationOrDefault.searchDistance()
        builder.setDistance(searchDistance)
        val pageSize: Int
        // A logged-in consumer adds the wallet and uses pageSize (default 20). Otherwise
        // pageSizeAtStartup (default 2000) is used, which lets the result set hasAllSites.
        if (sdk!!.consumer != null) {
            builder.addType(SearchResourceTypes.walletType())
            pageSize = dataStore!!.configurationOrDefault.values.getInt("pageSize", 20)
        } else {
            pageSize = dataStore!!.configurationOrDefault.values.getInt("pageSizeAtStartup", 2000)
        }
        builder.setSize(pageSize)
        logger.b("Main search, location:" + location + " pagesize:" + pageSize + " distance: " + searchDistance)
        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()
        val resources = resources
        val tree: xd.c_2
        // The debug tree is used only when global_stag equals "debug", ignoring case.
        if (resources != null && "debug".equals(resources.getString(R.string.global_stag), ignoreCase = true)) tree =
            DebugLogTree()
        else tree = b_2(1)

        val logger_application: b_2 = d_2.a
        // A tree that is the shared logger instance itself is rejected.
        require(tree !== logger_application) { "Cannot plant Timber into itself." }
        val trees = d_2.b
        // The list and its array copy are updated together under the list's lock.
        synchronized(trees) {
            trees.add(tree)
            d_2.c = trees.toTypedArray()
        }
        logger_application.b("Whitelabel Application onCreate()")
        permissionChecker = PermissionHelper(this, 0)
        // Preferences must exist before setupSdk, which writes the channel key into them.
        preferences = AppPreferences(applicationContext, permissionChecker!!)
        dataStore = ConfigStore(this)
        dataStore!!.addListener(dataListener)
        locationProvider = LocationProvider(applicationContext, dataStore!!, preferences!!, getResources().getBoolean(R.bool.shouldRequestLocation), permissionChecker!!)
        loadUserAgent()
        val channelKey: String?
        if (!AppUtils.isStringBlank(preferences!!.sharedPreferences.getString(AppPreferences.lastChannelKey, null))) {
            channelKey = preferences!!.sharedPreferences.getString(AppPreferences.lastChannelKey, null)
        } else {
            channelKey = getString(R.string.channel_key)
        }

        logger_application.b("using channel key to initialize sdk:%s", channelKey)
        setupSdk(channelKey)
        geofenceManager = GeofenceManager(this)
        eventBus = ComponentHelper(this)

        // Push is set up here only if a configuration is already stored, since its keys are read
        // from it.
        if (dataStore!!.hasConfiguration()) {
            initPush()
        }

        appState = AccessibilityHelper(this)
        taskPool = ObjectFactory(5)
        lifecycleRegistry = LifecycleRegistry(this)
        // The application's lifecycle starts in CREATED. getLifecycle returns null before this
        // point.
        lifecycleRegistry!!.currentState = Lifecycle.State.CREATED
        // The cache timeout resource is read as an Int and widened to Long.
        timedCache = TransactionViewHolder(getResources().getInteger(R.integer.cache_timeout).toLong())
        eventBus!!.state = C_2.f(this)
    }

    fun initPush() {
        // Guards against initializing push twice
        if (!pushInitialized) {
            try {
                val optionsBuilder = U9.b_2()
                optionsBuilder.q = false
                optionsBuilder.p = true
                val urbanAirshipKey = dataStore!!.configurationOrDefault.values.getString("urbanAirshipAppKey", null)
                // A key from the server configuration takes precedence, and the resource value is
                // used when it is blank.
                optionsBuilder.c = (if (AppUtils.isStringBlank(urbanAirshipKey)) getString(R.string.urbanAirshipAppKey) else urbanAirshipKey)
                val urbanAirshipSecretKey = dataStore!!.configurationOrDefault.values.getString("urbanAirshipSecret", null)
                optionsBuilder.d = (if (AppUtils.isStringBlank(urbanAirshipSecretKey)) getString(R.string.urbanAirshipSecret) else urbanAirshipSecretKey)
                UAirship.g(this, optionsBuilder.b(), null)
                setupPushNotifications()
                val pushHandler = PushHandler(this)
                UAirship.f().f.i = pushHandler
            } catch (ex: Exception) {
                d_2.a.d(ex, "Failed to initialize push!", *arrayOfNulls(0))
            }

            pushInitialized = true
        }
    }

    override fun getLifecycle(): Lifecycle? {
        return lifecycleRegistry
    }

    fun onActivityAttached(activity: WhiteLabelMainActivity) {
        currentActivityRef = WeakReference<Any?>(activity)

        // The refresh flag is consumed on the first attachment and acts only when no consumer is
        // logged in.
        if (needsActivityRefresh) {
            needsActivityRefresh = false
            if (sdk!!.consumer == null) {
                val nav = activity.navigator
                if (nav!!.application.isLoginAtStartup) {
                    nav.reset()
                    nav.showLogin()
                } else {
                    nav.showHome()
                }

                val mainView = activity.mainView
                if (mainView != null) {
                    mainView.post(ActivityRunnable(activity, 1))
                }
            }
        }

        // The window update is posted only once a configuration exists.
        if (dataStore!!.hasConfiguration()) DisplayUtils.postWindowUpdate(activity)
    }

    fun loadUserAgent() {
        try {
            val webView = WebView(this)
            val userAgentSettings = webView.getSettings()
            val userAgent = userAgentSettings.getUserAgentString()
            d_2.a.b("User agent string is:" + userAgent, *arrayOfNulls(0))
            // A null user agent leaves the field unset, so getUserAgent loads it again on the next
            // call.
            if (userAgent != null) this.userAgent = userAgent
        } catch (ex: Exception) {
            d_2.a.k(ex, "Exception found when getting user agent string from WebView", *arrayOfNulls(0))
        }
    }

    fun onApplicationForeground2() {
        synchronized(lock) {
            val logger_foreground: b_2 = d_2.a
            logger_foreground.b("--- FOREGROUND ---", *arrayOfNulls(0))
            // lastLocation is cleared here, so the onLocationUpdate call below only logs and does
            // not search.
            lastLocation = null
            logger_foreground.b("onApplicationForeground()")
            val provider = locationProvider!!
            // The callback is registered before the request so the first fix is not missed.
            provider.updatesRequested = true
            provider.addCallback(locationHandler)

            val requestingProvider = locationProvider!!
            requestingProvider.requestLocation(ValueCallback(requestingProvider, 5))
            logger_foreground.b("has configuration: %s", dataStore!!.hasConfiguration())

            onLocationUpdate(locationProvider!!.location)

            bindBeaconService()
            val service = beaconService
            // bindService can return true before the connection delivers the service, so
            // beaconService may still be null here.
            if (service != null && beaconBound) service.setForeground(true)

            timedCache!!.preload(null)
            DisplayUtils.runOnMainThread(LifecycleStateRunnable(this, 1))
        }
    }

    fun onLocationUpdate(location: Location?) {
        // A new main search runs only when a previous fix exists and the new fix is strictly more
        // accurate. For example, 50 m followed by 20 m searches again, but 50 m followed by 50 m
        // is ignored. A null location throws once lastLocation is set.
        if (lastLocation != null && location!!.hasAccuracy() && lastLocation!!.hasAccuracy() && location.getAccuracy() < lastLocation!!.getAccuracy()) {
            synchronized(this@WhiteLabelApplication) {
                sdk!!.search(locationSearchCallback, buildMainSearch())
            }
        } else {
            d_2.a.b(
                "Ignoring update as last location already set to some location in this session",
                *arrayOfNulls(0)
            )
        }
    }

    fun searchSites(sink: ResultSink?) {
        // Once all sites are held, the sink gets the cached list with no network search. A null
        // sink is allowed.
        if (hasAllSites) {
            if (sink != null) {
                sink.accept(dataStore!!.sites)
            }

            return
        }

        d_2.a.b("Executing search for sites now", *arrayOfNulls(0))

        val builder = Search.Builder()
        builder.addType(SearchResourceTypes.siteType())
        builder.setLocation(locationProvider!!.location)
        builder.setSize(dataStore!!.configurationOrDefault.values.getInt("pageSizeAtStartup", 2000))
        builder.setDistance(dataStore!!.configurationOrDefault.searchDistance())

        sdk!!.search(ResultCallbackListener(this, sink), builder.build())
    }

    fun bindBeaconService() {
        val logger: b_2 = d_2.a
        logger.b("Starting to bind switching service", *arrayOfNulls(0))
        logger.b("Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT)

        if (!beaconBound) {
            logger.b("binding beacon service now")
            val applicationContext = applicationContext
            // The stored result of bindService decides whether later calls try to bind again. A
            // false result is retried on the next call.
            beaconBound = bindService(
                Intent(applicationContext, BeaconScanningService::class.java),
                beaconConnection!!,
                Context.BIND_AUTO_CREATE
            )
            logger.b("binding beacon service now result - %s", beaconBound)
        } else {
            logger.b("Starting beacon service - already bound")
        }
    }

    fun updateActivityBadge(callback: ScreenHost?, count: Int): Boolean {
        var callback = callback
        if (callback == null) {
            val reference = currentActivityRef
            // Without an explicit host, the current activity is used, and it must be a
            // WhiteLabelMainActivity.
            callback = if (reference != null) reference.get() as ScreenHost? else null
        }

        if (callback != null) {
            val bottomNav = (callback as WhiteLabelMainActivity).getBottomNavigation()
            return bottomNav!!.updateBadge(count)
        }

        return false
    }

    fun setupPushNotifications() {
        if (!UAirship.q) {
            return
        }

        val newEnabled = preferences!!.hasNotificationPermission()

        if (newEnabled) {
            val manager = UAirship.f().m
            val features = arrayOf(U9.w_2.n)
            manager.l(manager.d().d(U9.w_2.e(Ua.l.W(features))))
        } else {
            UAirship.f().m.c(U9.w_2.n)
        }

        val pushManager = UAirship.f().f

        // Push state is rewritten only when the stored enabled flag differs from the current
        // permission.
        if (pushManager.k.e("com.urbanairship.push.USER_NOTIFICATIONS_ENABLED", false) != newEnabled) {
            val prefs = pushManager.k
            prefs.q("com.urbanairship.push.USER_NOTIFICATIONS_ENABLED", newEnabled)
            val permissionsManager = pushManager.v

            if (newEnabled) {
                prefs.q("com.urbanairship.push.REQUEST_PERMISSION_KEY", true)
                pushManager.d(com.microsoft.identity.common.java.cache.a_2(permissionsManager, 15))
            } else {
                permissionsManager.d(2)
            }

            pushManager.m()
        }
        d_2.a.b("Pushmanager channel Id on takeoff: %s, enabled: %s", UAirship.f().g.h.e(), newEnabled)
    }

    fun updatePushBadge(count: Int) {
        try {
            updateActivityBadge(null, count)
            AppUtils.updateBadgeCount(this, count)
        } catch (ex: Exception) {
            d_2.a.d(ex, "Exception thrown when updating unread wallet amount (push disabled)", *arrayOfNulls(0))
        }
    }

    fun adjustUnreadCount(delta: Int): Boolean {
        try {
            // Without notification permission, nothing is stored and false is returned.
            if (preferences!!.hasNotificationPermission()) {
                val prefs = preferences!!.sharedPreferences

                val prev = prefs.getInt(AppPreferences.KEY_UNREAD_WALLET_COUNT, 0)

                // A delta of 0 resets the count. Otherwise the delta is added and the result is
                // clamped at 0: prev 3 with delta -5 gives 0, and prev 3 with delta 2 gives 5.
                var newAmount = if (delta == 0) 0 else prev + delta
                if (newAmount < 0) {
                    newAmount = 0
                }

                preferences!!.sharedPreferences.edit().putInt(AppPreferences.KEY_UNREAD_WALLET_COUNT, newAmount).apply()
                val activityUpdated = updateActivityBadge(null, newAmount)
                val badgeUpdated = AppUtils.updateBadgeCount(this, newAmount)
                // True only when both the in-app badge and the launcher badge were updated.
                return if (activityUpdated && badgeUpdated) true else false
            }
            return false
        } catch (ex: Exception) {
            d_2.a.d(ex, "Exception thrown when updating unread wallet amount (push enabled)", *arrayOfNulls(0))
            return false
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        Log.i("MultiDex", "Installing application")
        // When this flag is set, only a log line is written and nothing is patched.
        if (c2.a_2.b) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.")
        } else {
            try {
                var applicationInfo: ApplicationInfo?

                try {
                    applicationInfo = newBase.applicationInfo
                } catch (ex: RuntimeException) {
                    Log.w(
                        "MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        ex
                    )
                    applicationInfo = null
                }

                if (applicationInfo == null) {
                    Log.i(
                        "MultiDex",
                        "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled."
                    )
                    // A test context without ApplicationInfo returns without patching. Any other
                    // failure is rethrown and stops startup.
                    return
                }
                c2.a_2.b(newBase, File(applicationInfo.sourceDir), File(applicationInfo.dataDir))
            } catch (ex: Exception) {
                Log.e("MultiDex", "MultiDex installation failure", ex)
                throw RuntimeException(
                    "MultiDex installation failed (" + ex.message + ")."
                )
            }

            Log.i("MultiDex", "install done")
        }
    }

    /**
     * Initialized during construction, so it exists before onCreate registers it with dataStore.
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
