package app.tasks

import activityresult.ResultRegistry
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.channel.ChannelManager
import app.flags.AppSettings
import app.flags.FlagHandler
import broadcast.LocalBroadcaster
import browser.BrowserDescriptor
import browser.BrowserIntents
import browser.TabsServiceConnection
import com.facebook.login.widget.LoginButton
import com.google.android.gms.common.internal.I_2
import com.google.firebase.messaging.FirebaseMessaging
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import concurrency.DispatcherHolder
import concurrency.Launcher
import connectivity.ConnectivityCallback
import diskcache.CacheEntry
import diskcache.FileCache
import dispatch.MainDispatcherSource
import eventbus.EventBus
import events.EventSubscriber
import http.HeaderMap
import http.HttpOutput
import introspect.AnnotatedMethodRef
import logging.Logger
import login.SdkValidator
import login.TokenChangeReceiver
import mapperconfig.MapperSettings
import mapping.MapperOption
import metadata.MetadataStore
import monitor.ConnectivityListener
import monitor.NetworkMonitor
import navigation.NavigationTask
import prefs.PreferenceOwner
import push.PushNotificationStatus
import push.PushStatusCoroutine
import sets.SetFactory
import supply.ServiceSupplier
import tabs.TabsBinder
import util.StringUtils
import wire.LineWriter
import work.JobConstraints
import work.JobData
import work.JobRequest
import workspec.JobSpec
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Multi-purpose holder; `kind` selects the role an instance plays and how the generic slots are used.
open class TaskHolder : NetworkMonitor, HttpOutput {
    /**
     * Every method casts the slots to the types one constructor stored, without checking kind, so
     * calling a method meant for another kind throws ClassCastException.
     */
    @JvmField
    var kind: Int = 0
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var flag = false

    /**
     * Kind 9: first is the preference key and third the owner. second caches the value once read,
     * and flag records that it has been read.
     */
    constructor(p: PreferenceOwner, k: String) {
        kind = 9
        third = p
        I_2.f(k)
        first = k
    }

    /**
     * Kind 4: first and second hold the "get" and "is" prefixes and third an optional extra
     * prefix. flag chooses lowerPrefix over lowerFrom when deriving property names.
     */
    constructor(k: MapperSettings, p: String?) {
        kind = 4
        flag = k.isEnabled(MapperOption.USE_STD_BEAN_NAMING)
        third = p
        first = "get"
        second = "is"
    }

    constructor(k: WhiteLabelMainActivity, p: ResultRegistry) {
        kind = 7
        first = k
        second = p
        third = null
    }

    /**
     * Kind 12: every slot is assigned before the coroutine starts, because it receives this holder
     * and may read them at once. first and second start as the same task.
     */
    constructor(k: PushNotificationStatus?) {
        kind = 12
        val defaultScheduler = DispatcherHolder.defaultScheduler
        val mainDispatcher = MainDispatcherSource.dispatcher
        val scope = Launcher.newScope(
            StringUtils.combine(
                mainDispatcher,
                Launcher.newSupervisorJob()
            )
        )
        val navTask = NavigationTask.from(k)
        first = navTask
        second = navTask
        third = CopyOnWriteArrayList<Any?>()
        Launcher.launch(scope, null, null, PushStatusCoroutine(this, k, null), 3)
    }

    /**
     * Kind 14 registers its receiver at most once, using flag as the marker. Any other value gets
     * fresh lists and flag set to true.
     */
    constructor(k: Int, ignore: Byte) {
        kind = k
        when (k) {
            14 -> {
                SdkValidator.ensureInitialized()
                val accessTokenm = TokenChangeReceiver(this, 2)
                first = accessTokenm

                val m = LocalBroadcaster.getInstance(AppSettings.getApplicationContext())
                second = m
                if (!flag) {
                    val filter = IntentFilter()
                    filter.addAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED")
                    m.registerReceiver(accessTokenm, filter)
                    flag = true
                }
            }

            else -> {
                first = Any()
                second = ArrayList<Any?>()
                third = ArrayList<Any?>()
                flag = true
            }
        }
    }

    /**
     * Kind 11: these slots are the ones toString prints as buttonId, isForeground, remoteInput and
     * description.
     */
    constructor(k: String, p: Boolean, s: Bundle?, t: String?) {
        kind = 11
        first = k
        flag = p
        second = s
        third = t
    }

    /**
     * Kind 1: the JobSpec id is the same random UUID kept in first, and the tag set starts with
     * the worker class name.
     */
    constructor(k: Class<*>) {
        kind = 1
        val supportedHeap: UUID = UUID.randomUUID()
        first = supportedHeap
        val id = (first as UUID).toString()
        val name = k.name
        second = JobSpec(id = id, workerClassName = name)
        val classNames = SetFactory.setOf(k.name)
        third = classNames
    }

    /**
     * Kind 2: first is the activity, second the connection manager and third the chosen browser,
     * or null when no candidate qualifies.
     */
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    constructor(context: WhiteLabelMainActivity) {
        kind = 2
        val pm = context.packageManager
        val browsers = ArrayList<BrowserDescriptor>()
        val browserIntent = BrowserIntents.viewIntent
        val defaultInfo = pm.resolveActivity(browserIntent, 0)
        val defaultPackage: String? =
            if (defaultInfo != null) defaultInfo.activityInfo.packageName else null

        // Collect browsers handling both http and https; the default browser goes first.
        for (candidate in pm.queryIntentActivities(browserIntent, 131136)) {
            val filter = candidate.filter
            if (filter != null && filter.hasAction("android.intent.action.VIEW")
                && filter.hasCategory("android.intent.category.BROWSABLE")
                && filter.schemesIterator() != null && filter.authoritiesIterator() == null
            ) {
                // The scheme flags build up across the iteration, so the order of http and https
                // in the filter does not matter. The breaks stop after one package has been added.
                val iterator = filter.schemesIterator()
                var supportsHttp = false
                var supportsHttps = false
                while (iterator.hasNext()) {
                    val scheme = iterator.next()
                    supportsHttp = supportsHttp or ("http" == scheme)
                    supportsHttps = supportsHttps or ("https" == scheme)
                    if (supportsHttp && supportsHttps) {
                        try {
                            val packageInfo = pm.getPackageInfo(candidate.activityInfo.packageName, 64)
                            val candidatePackage = candidate.activityInfo.packageName
                            val serviceIntent = Intent()
                            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                            serviceIntent.setPackage(candidatePackage)
                            // For the default browser, its custom-tab entry goes to index 0 and
                            // its plain entry to index 1. If it has no tab service, its plain
                            // entry goes to index 0. Entries for other packages are appended, tab
                            // entry before plain.
                            val insertIndex: Int
                            if (pm.resolveService(serviceIntent, 0) != null) {
                                val tabBrowser = BrowserDescriptor(packageInfo, true)
                                if (candidate.activityInfo.packageName == defaultPackage) {
                                    browsers.add(0, tabBrowser)
                                    insertIndex = 1
                                } else {
                                    browsers.add(tabBrowser)
                                    insertIndex = 0
                                }
                            } else {
                                insertIndex = 0
                            }
                            val plainBrowser = BrowserDescriptor(packageInfo, false)
                            if (candidate.activityInfo.packageName == defaultPackage) {
                                browsers.add(insertIndex, plainBrowser)
                                break
                            }
                            browsers.add(plainBrowser)
                            break
                        } catch (e: PackageManager.NameNotFoundException) {
                            break
                        }
                    }
                }
            }
        }

        // Prefer the first custom-tab capable browser, else the first one found.
        var selected: BrowserDescriptor? = null
        for (browser in browsers) {
            if (browser.useCustomTab) {
                selected = browser
                break
            }
            if (selected == null) {
                selected = browser
            }
        }
        val mServiceConnection = ChannelManager()
        mServiceConnection.contextRef = WeakReference(context)
        mServiceConnection.clientRef = AtomicReference<Any?>()
        // When binding fails or the context is gone, the latch is counted down, so anything
        // awaiting it does not block on a connection that will never exist.
        mServiceConnection.latch = CountDownLatch(1)
        this.flag = false
        this.first = context
        this.second = mServiceConnection
        this.third = selected

        if (selected != null && selected.useCustomTab) {
            val packageToBind = selected.packageName
            // The lock and null check together allow at most one TabsServiceConnection per
            // manager.
            synchronized(mServiceConnection) {
                if (mServiceConnection.connection as TabsServiceConnection? == null) {
                    mServiceConnection.connection = TabsServiceConnection(mServiceConnection, 0)
                    val boundContext = (mServiceConnection.contextRef as WeakReference<*>).get() as Context?
                    if (boundContext == null || !TabsBinder.bind(
                            boundContext,
                            packageToBind,
                            mServiceConnection.connection as TabsServiceConnection
                        )
                    ) {
                        Logger.get().log(4, null, "Unable to bind custom tabs service")
                        (mServiceConnection.latch as CountDownLatch).countDown()
                    }
                }
            }
        }
    }

    /**
     * Kind 10: flag holds the last known availability and third is the callback that is registered
     * and later unregistered.
     */
    constructor(n: ServiceSupplier<*>, k: ConnectivityListener) {
        kind = 10
        third = ConnectivityCallback(this, 1)
        second = n
        first = k
    }

    /**
     * Kind 0: flag selects a bound of 8192 instead of 1024 for the key set.
     */
    constructor(p: MetadataStore, k: Boolean) {
        kind = 0
        third = p
        second = AtomicReference<Any?>(null)
        flag = k
        val bufferSize = if (k) 8192 else 1024
        first = AtomicMarkableReference(BoundedKeys(bufferSize), false)
    }

    /**
     * Kind 13: flag becomes true once the headers have been written to the stream in second.
     */
    constructor(p: LineWriter, n: OutputStream) {
        kind = 13
        third = p
        first = HeaderMap()
        flag = false
        second = n
    }

    /**
     * Runs the kind 14 setup first, so the receiver is already registered when the button is
     * stored.
     */
    constructor(button: LoginButton) : this(14, 0.toByte()) {
        third = button
    }

    /**
     * Kind 8: three parallel arrays of length k, one entry per slot. A negative k throws
     * NegativeArraySizeException.
     */
    constructor(k: Int) {
        kind = 8
        first = LongArray(k)
        second = BooleanArray(k)
        third = IntArray(k)
    }

    /**
     * Kind 6: flag marks that the auto-init setting has been resolved. second holds that setting,
     * or null when none is set explicitly.
     */
    constructor(k: FirebaseMessaging, p: EventSubscriber) {
        kind = 6
        third = k
        first = p
    }

    /**
     * Kind 5: the per-value written marks exist only while the entry is not yet readable.
     */
    constructor(p: FileCache, k: CacheEntry) {
        kind = 5
        third = p
        first = k
        second = if (k.readable) null else BooleanArray(p.valueCount)
    }

    /**
     * Uses the "is" prefix only for boolean or Boolean return types. 2 is its length, so
     * "isActive" gives "active".
     */
    fun boolPropertyName(method: AnnotatedMethodRef, current: String): String? {
        val p = second as String?
        if (p != null && isBooleanType(method)) {
            if (current.startsWith(p)) {
                return if (flag) lowerPrefix(2, current) else lowerFrom(2, current)
            }
        }
        return null
    }

    /**
     * With the prefix "set", "setURL" gives "url" through lowerFrom and "URL" through lowerPrefix.
     */
    fun stripPrefix(current: String): String? {
        val pfx = third as String?
        if (pfx != null && current.startsWith(pfx)) {
            return if (flag) lowerPrefix(pfx.length, current)
            else lowerFrom(pfx.length, current)
        }
        return null
    }

    /**
     * Proxy getCallbacks and Groovy getMetaClass are skipped because they are proxy machinery, not
     * properties. Otherwise "getName" gives "name".
     */
    fun proxyPropertyName(method: AnnotatedMethodRef, propertyName: String): String? {
        val getPrefix = first as String?
        if (getPrefix != null && propertyName.startsWith(getPrefix)) {
            if ("getCallbacks" == propertyName) {
                val rt = method.javaMethod.returnType
                if (rt.isArray) {
                    val componentName = rt.getComponentType().name
                    if (componentName.contains(".cglib") &&
                        (componentName.startsWith("net.sf.cglib")
                                || componentName.startsWith("org.hibernate.repackage.cglib")
                                || componentName.startsWith("org.springframework.cglib"))
                    ) {
                        return null
                    }
                }
            } else {
                if ("getMetaClass" == propertyName && method.javaMethod.returnType.name.startsWith("groovy.lang")) {
                    return null
                }
            }
            return if (flag) lowerPrefix(getPrefix.length, propertyName)
            else lowerFrom(getPrefix.length, propertyName)
        }

        return null
    }

    @Throws(IOException::class)
    fun abort() {
        FileCache.completeEdit(third as FileCache, this, false)
    }

    /**
     * Only the entry's current editor may ask for the file. For a new entry, value 0 is marked as
     * written, and the directory is created before the path is returned.
     */
    fun getCacheFile(): File {
        synchronized(third as FileCache) {
            val entry = first as CacheEntry
            if (entry.currentEditor !== this) throw IllegalStateException()
            if (!entry.readable) {
                (second as BooleanArray)[0] = true
            }
            val cleanCacheFile = entry.cleanFiles[0]
            (third as FileCache).directory.mkdirs()
            return cleanCacheFile
        }
    }

    // Per slot: 1 = became active, 2 = became inactive, 0 = unchanged.
    fun computeChangeFlags(): IntArray? {
        // flag means the counters changed since the last call. It is cleared here, so a second
        // call with no change in between returns null.
        synchronized(this) {
            if (!flag) {
                return null
            }
            val changed = first as LongArray
            val hadFoci = second as BooleanArray
            val focusChanged = third as IntArray

            var i = 0
            val j = changed.size
            while (i < j) {
                val active = changed[i] > 0L
                // For example, a count of 3 that was inactive gives 1, a count of 0 that was
                // active gives 2, and the stored state is then updated.
                if (active != hadFoci[i]) {
                    focusChanged[i] = if (active) 1 else 2
                } else {
                    focusChanged[i] = 0
                }
                hadFoci[i] = active
                i++
            }

            flag = false
            // Return a copy so callers cannot change the stored flags
            return focusChanged.clone()
        }
    }

    /**
     * Synchronized together with flag, so the override is read and the subscription made only
     * once.
     */
    @Synchronized
    fun ensureAutoInit() {
        if (flag) {
            return
        }

        // Read an explicit auto-init setting from preferences or manifest metadata.
        second = readAutoInitFlag()

        // No explicit setting: subscribe for changes.
        if (second == null) {
            val bus = first as EventBus
            bus.subscribe(bus.executor, FlagHandler(4))
        }

        flag = true
    }

    @Synchronized
    fun isAutoInitEnabled(): Boolean {
        ensureAutoInit()
        // A null override falls back to the app's data collection default.
        return second as Boolean? ?: (third as FirebaseMessaging).a.isDataCollectionDefaultEnabled()
    }

    fun getNetworkAvailability(): Boolean {
        // Reads flag under the lock on first. A null first throws NullPointerException.
        return synchronized(first!!) { flag }
    }

    fun readAutoInitFlag(): Boolean? {
        val app = (third as FirebaseMessaging).a
        app.checkNotDeleted()
        val context = app.applicationContext

        // Check to see if the app preferences contain an override of the auto-init mode.
        val prefs: SharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0)
        // A preference value takes precedence over manifest metadata.
        if (prefs.contains("auto_init")) {
            return prefs.getBoolean("auto_init", false)
        }

        // Check to see if the package manager defines an override of the auto-init mode.
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                if (applicationInfo != null && applicationInfo.metaData != null &&
                    applicationInfo.metaData.containsKey("firebase_messaging_auto_init_enabled")
                ) {
                    return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled")
                }
            }
        } catch (unused: PackageManager.NameNotFoundException) {
        }

        // No override to auto-init mode has been set.
        return null
    }

    /**
     * The key is read only once. A missing key caches null, and later calls do not read the
     * preferences again.
     */
    fun getStoredToken(): String? {
        if (!flag) {
            flag = true
            second =
                (third as PreferenceOwner).getPreferences()
                    .getString(first as String?, null)
        }
        return second as String?
    }

    /**
     * apply() writes to disk asynchronously, so the cache is updated at once and getStoredToken
     * returns the new token immediately.
     */
    fun setStoredToken(token: String?) {
        val editor = (third as PreferenceOwner).getPreferences().edit()
        editor.putString(first as String?, token)
        editor.apply()
        second = token
    }

    override val headers: HeaderMap
        get() = if (flag) HeaderMap(first as HeaderMap, true) else
            first as HeaderMap

    // Writes the headers once, followed by a blank line, before handing out the stream.
    override fun getOutputStreamAndWriteHeaders(): OutputStream {
        val out = second as OutputStream
        if (!flag) {
            val iterator = (first as HeaderMap).fields.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val key = entry.key as String
                val nameBytes: ByteArray

                try {
                    // US-ASCII is a charset every JVM must support, so this catch is not expected
                    // to run.
                    nameBytes = key.toByteArray(charset("US-ASCII"))
                } catch (e: UnsupportedEncodingException) {
                    throw IllegalStateException(e)
                }

                // Each value of a header gets its own line, repeating the name.
                for (value in entry.value as List<String>) {
                    val valueBytes: ByteArray

                    try {
                        valueBytes = value.toByteArray(charset("US-ASCII"))
                    } catch (e: UnsupportedEncodingException) {
                        throw IllegalStateException(e)
                    }

                    out.write(nameBytes)
                    out.write(58)
                    out.write(32)
                    out.write(valueBytes)
                    LineWriter.writeLineEnd(out)
                }
            }
            // The blank line ends the header block. flag ensures it is written only once, however
            // often the stream is requested.
            LineWriter.writeLineEnd(out)
            flag = true
        }
        return out
    }

    override fun registerNetworkMonitor(): Boolean {
        val supplier = second as ServiceSupplier<*>
        // Check if network is currently available.
        flag = (supplier.get() as ConnectivityManager).activeNetwork != null
        try {
            (supplier.get() as ConnectivityManager)
                .registerDefaultNetworkCallback(third as ConnectivityCallback)
            return true
        } catch (e: RuntimeException) {
            if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e)
            }
            return false
        }
    }

    override fun unregisterNetworkMonitor() {
        ((second as ServiceSupplier<*>).get() as ConnectivityManager)
            .unregisterNetworkCallback(third as ConnectivityCallback)
    }

    fun rebuildWithNewId(): JobRequest {
        // Backoff, which flag stands for, cannot be combined with a device-idle constraint.
        if (flag && (second as JobSpec).constraints.requiresDeviceIdle) {
            throw IllegalArgumentException(
                "Cannot set backoff criteria on an idle mode job"
            )
        }
        // Throws NullPointerException if the id, spec or tags slots are null.
        val id = first as UUID?
        val spec = second as JobSpec?
        val tags = third as Set<String?>?
        val mBuilder: JobRequest = JobRequest(id!!, spec!!, tags!!)

        val mConstraints = (second as JobSpec).constraints
        val hasContentUris =
            (Build.VERSION.SDK_INT >= 24 && mConstraints.hasContentUriTriggers()) ||
                    mConstraints.requiresBatteryNotLow || mConstraints.requiresCharging ||
                    mConstraints.requiresDeviceIdle

        // Expedited jobs allow only network and storage constraints and no initial delay.
        val mWorkSpec = (second as JobSpec)
        if (mWorkSpec.expedited) {
            if (hasContentUris) {
                throw IllegalArgumentException(
                    "Expedited jobs only support network and storage constraints"
                )
            }
            if (mWorkSpec.initialDelay > 0L) {
                throw IllegalArgumentException(
                    "Expedited jobs cannot be delayed"
                )
            }
        }
        // After building, the holder switches to a new id and a copied spec, so building again
        // gives a distinct request.
        val uuid = UUID.randomUUID()
        first = uuid
        val newId = uuid.toString()
        val source = second as JobSpec
        val newSpec = JobSpec(
            newId,
            source.state,
            source.workerClassName,
            source.inputMergerClassName,
            JobData(source.input),
            JobData(source.output),
            source.initialDelay,
            source.intervalDuration,
            source.flexDuration,
            JobConstraints(source.constraints),
            source.runAttemptCount,
            source.backoffPolicy,
            source.backoffDelayDuration,
            source.lastEnqueueTime,
            source.minimumRetentionDuration,
            source.scheduleRequestedAt,
            source.expedited,
            source.outOfQuotaPolicy,
            source.periodCount,
            scheduleOverride = source.scheduleOverride,
            overrideGeneration = source.overrideGeneration,
            stopReason = source.stopReason
        )

        second = newSpec
        return mBuilder
    }

    override fun toString(): String {
        // Only kind 11 has its own text form.
        when (kind) {
            11 -> {
                return "NotificationActionButtonInfo{" +
                        "buttonId='" + first + '\'' +
                        ", isForeground=" + flag +
                        ", remoteInput=" + second +
                        ", description='" + third + '\'' +
                        '}'
            }
            else -> {
                return super.toString()
            }
        }
    }

    companion object {
        /**
         * Matches the kind a field starts with before any constructor body runs.
         */
        const val DEFAULT_KIND = 0

        // Lower-cases the leading upper-case run starting at the given index.
        @JvmStatic
        fun lowerFrom(toNonCapitalize: Int, name: String): String? {
            var toNonCapitalize = toNonCapitalize
            val nameLen = name.length
            // Requires the index to be at most the length. An index past the end throws. For
            // example, lowerFrom(3, "get") returns null and lowerFrom(3, "getURLValue") returns
            // "urlvalue".
            if (nameLen == toNonCapitalize) {
                // Property with no name, stop
                return null
            }
            val first = name.get(toNonCapitalize)
            val mangledFirst = Character.toLowerCase(first)
            if (first == mangledFirst) {
                // No lower case transformation to apply
                return name.substring(toNonCapitalize)
            }

            // Mangle the first character and break out
            val result = StringBuilder(nameLen - toNonCapitalize)
            result.append(mangledFirst)
            while (true) {
                if (++toNonCapitalize < nameLen) {
                    val current = name.get(toNonCapitalize)
                    val mangledCurrent = Character.toLowerCase(current)
                    if (current == mangledCurrent) {
                        result.append(name, toNonCapitalize, nameLen)
                        break
                    }
                    result.append(mangledCurrent)
                    continue
                }
                break
            }
            return result.toString()
        }

        // Lower-cases only the character at the given index, unless an acronym follows.
        @JvmStatic
        fun lowerPrefix(toNonCapitalize: Int, name: String): String? {
            var toNonCapitalize = toNonCapitalize
            val nameLen = name.length
            // lowerPrefix(3, "getName") gives "name", while lowerPrefix(3, "getURL") keeps "URL".
            if (nameLen == toNonCapitalize) {
                // Property with no name, stop
                return null
            }
            val first = name.get(toNonCapitalize)
            val mangledFirst = Character.toLowerCase(first)
            if (first == mangledFirst) {
                // No lower case transformation to apply
                return name.substring(toNonCapitalize)
            }

            // Check to see if the following character is upper case. If yes, then don't decapitalise
            // as this should be an acronym
            val next = toNonCapitalize + 1
            if (next < nameLen) {
                val second = name.get(next)
                if (Character.isUpperCase(second)) {
                    return name.substring(toNonCapitalize)
                }
            }

            // Mangle the first character and break out
            val result = StringBuilder(nameLen - toNonCapitalize)
            result.append(mangledFirst)
            result.append(name, next, nameLen)
            return result.toString()
        }

        private fun isBooleanType(key: AnnotatedMethodRef): Boolean {
            val type: Class<*> = key.javaMethod.returnType
            // Both the boxed and the primitive boolean class must match.
            return (type == Boolean::class.javaObjectType) || (type == Boolean::class.javaPrimitiveType)
        }
    }
}
