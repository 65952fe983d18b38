package app.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.util.Log
import bridge.CompleterBridge
import cancel.CancelListener
import codeless.CodelessSessionChecker
import collection.KeyedMap
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.firebase.FirebaseCommonRegistrar
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.EventCategory
import com.vallera.branovan.android.client.whitelabel.lib.utils.GoogleSignInHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginConsumerListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.NotificationPermissionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionResultHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScanPermissionCallback
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.Site
import components.ComponentSpec
import components.InstanceFactory
import container.InstanceContainer
import crash.CrashShield
import deferred.ProviderHandler
import deferred.ProviderRef
import errors.FetchThrottledException
import errors.RealtimeServerException
import events.DropReason
import eventstore.DbFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.PersistedEvent
import files.FileReadyListener
import futures.FutureCompleter
import futures.FutureResolver
import geofence.GeofenceTracker
import holder.ActivityHolder
import json.JsonFields
import json.JsonItems
import json.JsonNode
import json.JsonParseError
import library.LibraryInfo
import listeners.ListReceiver
import log.AppLog
import messaging.IntentHandler
import messaging.RequestRegistry
import messaging.UriResolver
import navigation.Navigator
import app.config.ResultSink
import ops.CancellableOperation
import payloads.RemoteDataInfo
import payloads.RemoteDataPayload
import payloads.RemoteDataResult
import play.PlayManager
import priority.EventPriority
import app.hero.RegistrationFormFragment
import remoteconfig.ConfigCache
import remoteconfig.ConfigFetcher
import remoteconfig.ConfigSnapshot
import remoteconfig.FetchMetadata
import remoteconfig.RealtimeClient
import remotedata.RemoteDataClient
import result.ActivityResultData
import result.ActivityResultHandler
import review.ReviewResultReceiver
import review.ReviewToken
import review.ReviewTokenImpl
import scheduling.EventUploader
import sdk.AppSettings
import sdk.TaggedCompletionListener
import sdk.UserSettings
import sessions.CodelessSessionTask
import settings.AppFeatureSettings
import sync.GuardedSection
import tasks.CompletionListener
import tasks.PendingResult
import tasks.PendingResultImpl
import tasks.PendingResultSource
import tasks.ResultContinuation
import tasks.SuccessStep
import taskutil.PendingResults
import timeutil.TimestampParser
import transfer.FileSource
import transfer.SlaveFile
import transport.EventContext
import work.AsyncWork
import work.CompletableWork
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.reflect.KClass

/**
 * One class serves many callback interfaces. tag selects the behaviour, and owner and payload are
 * cast to whatever that tag expects, so a mismatched combination throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class ActionDispatcher(
    @JvmField val tag: Int,
    @JvmField val owner: Any?,
    @JvmField val payload: Any?
) :
    ResultSink,
    ActionCallback2,
    CompletionListener,
    ResultContinuation,
    ActivityResultHandler,
    FutureResolver,
    FileReadyListener,
    GuardedSection,
    DbFunction,
    InstanceFactory,
    SuccessStep,
    ProviderHandler,
    ListReceiver,
    CancelListener {

    /**
     * Tag 8 pairs with onComplete, which casts owner to the activity and payload to the
     * PlayManager.
     */
    constructor(playManager: PlayManager, activity: WhiteLabelMainActivity) : this(8, activity, playManager)

    /**
     * Tag 23 keeps the info factory as owner, which parseResponse casts back.
     */
    constructor(infoFactory: (String?) -> RemoteDataInfo, client: RemoteDataClient) : this(23, infoFactory, client)

    /**
     * Tag 15 builds LibraryInfo from the owner's name and a value chosen by payload kind. Every
     * other tag runs the component factory inside a trace section.
     */
    override fun create(container: InstanceContainer): Any? {
        return when (tag) {
            15 -> {
                val context = container.get(Context::class.java) as Context
                when ((payload as VersionSource).kind) {
                    0 -> context.applicationInfo?.targetSdkVersion?.toString().orEmpty()
                    1 -> context.applicationInfo.let {
                        // minSdkVersion is only read from API 24 on; on older devices, or without
                        // applicationInfo, the value is an empty string.
                        if (it != null && Build.VERSION.SDK_INT >= 24) it.minSdkVersion.toString() else ""
                    }
                    2 -> {
                        val sdkVersion = Build.VERSION.SDK_INT
                        when {
                            // The first matching feature wins, so a device reporting several
                            // features is labelled in this order. The embedded check only runs
                            // from API 26 on.
                            context.packageManager.hasSystemFeature("android.hardware.type.television") ->
                                "tv"

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) ->
                                "watch"

                            context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) ->
                                "auto"

                            sdkVersion >= 26 &&
                                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED) -> "embedded"

                            else -> ""
                        }
                    }

                    else -> {
                        val packageManager = context.packageManager
                        // This returns null when no installer is recorded for the package, and
                        // that case yields an empty string.
                        val installerPackageName = packageManager.getInstallerPackageName(context.packageName)
                        if (installerPackageName != null) FirebaseCommonRegistrar.safeValue(installerPackageName) else ""
                    }
                }.let { LibraryInfo(owner as String, it) }
            }

            else -> {
                val sectionName = owner as String
                val component = payload as ComponentSpec
                try {
                    // Begin and end must pair on the same thread, so the section is closed even
                    // when the factory throws.
                    Trace.beginSection(sectionName)
                    component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun onActivityResult(o: Any?) {
        var idToken: String? = null
        when (tag) {
            6 -> {
                val result = o as ActivityResultData
                val signInHandler = owner as GoogleSignInHandler
                val data = result.data
                try {
                    // A failed sign-in throws ApiException, which is logged here. idToken then
                    // stays null and the else branch below runs.
                    val account = com.bumptech.glide.c_2.g(data)
                        .getResultOrThrow(ApiException::class.java) as GoogleSignInAccount?
                    if (account != null) {
                        idToken = account.idToken
                    }
                } catch (exc: ApiException) {
                    AppLog.logError(exc, "Caught api exception when handling google token")
                }
                val host = payload as LoginHost
                if (idToken != null) {
                    val activity = host as WhiteLabelMainActivity
                    (activity.application as WhiteLabelApplication).analytics.trackEvent(
                        EventCategory.SIGN_IN,
                        "googleLoginStarted"
                    )
                    activity.showProgress("Logging in")
                    (activity.application as WhiteLabelApplication).sdkClient.loginConsumer(
                        LoginConsumerListener(host),
                        AccessToken.Builder().setType(AccessTokenType.GOOGLE)
                            .setAccessToken(idToken)
                            .build()
                    )
                } else {
                    // Without a token the login tracker is reset and a message is shown instead of
                    // starting a login.
                    val activity: Activity = host as WhiteLabelMainActivity
                    (activity.application as WhiteLabelApplication).loginTracker.reset()
                    DisplayUtils.showMessage(activity, AppUtils.getString(activity, 2131886383))
                }
                // The launcher is unregistered after both outcomes; the safe call skips this when
                // no launcher is set.
                signInHandler.launcher?.unregister()
            }

            else -> {
                // A null Uri bypasses the resolver and passes null straight to the callback.
                val uri = o as Uri?
                val callback = owner as UriResultHandler
                if (uri != null) {
                    callback.invoke((payload as UriResolver).resolve(uri))
                } else {
                    callback.invoke(null)
                }
            }
        }
    }

    /**
     * Events for the context's priority are loaded first, and the rest of the batch is filled from
     * the other priorities.
     */
    override fun apply(t: Any?): Any {
        val db = t as SQLiteDatabase
        val store = owner as EventStore
        val config = store.config
        val eventLimit = config.loadBatchSize
        val eventContext = payload as EventContext
        val eventList = store.loadEvents(db, eventContext, eventLimit)

        // Read events for remaining priority levels.
        for (priority in EventPriority.values()) {
            // The context's own priority was loaded above, so it is skipped here to avoid loading
            // it twice.
            if (priority != eventContext.priority) {
                // The limit is recomputed on every pass because eventList grows. For example, with
                // a batch size of 100 and 60 events already loaded, the next priority gets at most
                // 40, and the loop stops once the batch is full.
                val remainingEventLimit = config.loadBatchSize - eventList.size
                if (remainingEventLimit <= 0) {
                    break
                }
                eventList.addAll(store.loadEvents(db, eventContext.withPriority(priority), remainingEventLimit))
            }
        }

        val eventMetadataMap = mutableMapOf<Long, MutableSet<MetadataEntry>>()
        // Load the metadata of the loaded events.
        StringBuilder().let { builder ->
            builder.append("event_id").append(" IN (")
            // This builds a selection such as "event_id IN (4,7,9)". The ids are numeric, so they
            // are written inline and no selection arguments are passed.
            for (i in eventList.indices) {
                builder.append(eventList[i].id)
                if (i < eventList.size - 1) {
                    builder.append(',')
                }
            }
            builder.append(')')
            val cursor = db.query(
                "event_metadata",
                arrayOf("event_id", "name", "value"),
                builder.toString(),
                null,
                null,
                null,
                null
            )
            try {
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    // An event can have several metadata rows, so they are grouped into one set
                    // per event id.
                    val event = eventMetadataMap.getOrPut(eventId) { HashSet() }
                    event.add(
                        MetadataEntry(
                            cursor.getString(1),
                            cursor.getString(2)
                        )
                    )
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close()
            }
        }

        // set() replaces each entry in place, so the list keeps its order and size. Events with no
        // metadata rows are left as loaded.
        val iterator = eventList.listIterator()
        while (iterator.hasNext()) {
            val persistedEvent = iterator.next()
            if (!eventMetadataMap.containsKey(persistedEvent.id)) {
                continue
            }

            val newEventBuilder = persistedEvent.event.toBuilder()
            val eventId = persistedEvent.id
            for (metadata in eventMetadataMap.getValue(eventId)) {
                newEventBuilder.addMetadata(metadata.name, metadata.value)
            }
            val record = newEventBuilder.build()
            // Only the event record is rebuilt; the id and context are kept, so later steps still
            // refer to the same stored row.
            iterator.set(PersistedEvent(eventId, persistedEvent.context, record))
        }

        return eventList
    }

    /**
     * Tag 12 deletes events by id. Other tags record one dropped-event count per key.
     */
    override fun execute(): Any? = when (tag) {
        12 -> {
            val eventStore = (owner as EventUploader).guard as EventStore
            val ids = payload as Iterable<*>
            // An empty id set issues no statement at all.
            if (ids.iterator().hasNext()) {
                val query = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                eventStore.getDatabase().compileStatement(query).execute()
            }
            null
        }

        else -> {
            val uploader = owner as EventUploader
            val counts = payload as HashMap<String, Int>
            for ((key, value) in counts) {
                (uploader.eventStore as EventStore).recordDroppedEvents(value.toLong(), DropReason.INVALID_PAYLOD, key)
            }
            null
        }
    }

    /**
     * Tag 1 shows the registration form. Tag 4 requests notification permission, and every other
     * tag requests Bluetooth scan permission.
     */
    override fun onAction() {
        when (tag) {
            1 -> {
                (owner as Navigator).showFragment(
                    payload as RegistrationFormFragment,
                    true,
                    true,
                    true
                )
            }

            4 -> {
                val resultHandler = payload as PermissionResultHandler
                val holder = owner as ActivityHolder
                val permissionHelper = (holder.application as WhiteLabelApplication).permissionHelper
                val callback = NotificationPermissionCallback(resultHandler, 0)
                val activity = holder.activity as WhiteLabelMainActivity
                permissionHelper.requestPermission(
                    activity.activityResultRegistry,
                    callback,
                    "android.permission.POST_NOTIFICATIONS"
                )
            }

            else -> {
                val holder = owner as ActivityHolder
                val permissionHelper = (holder.application as WhiteLabelApplication).permissionHelper
                val callback = ScanPermissionCallback(payload as PermissionResultHandler, 0)
                val activity = holder.activity as WhiteLabelMainActivity
                permissionHelper.requestPermission(
                    activity.activityResultRegistry,
                    callback,
                    "android.permission.BLUETOOTH_SCAN"
                )
            }
        }
    }

    private fun removeEntry(task: PendingResult): Any {
        val registry = owner as RequestRegistry
        val key = payload as String
        // Removal is done under the registry's own lock so it cannot interleave with other code
        // synchronizing on the same registry. The task is returned unchanged for the next step in
        // the chain.
        synchronized(registry) {
            (registry.pending as KeyedMap<String, *>).remove(key)
            return task
        }
    }

    override fun onComplete(task: PendingResult) {
        when (tag) {
            2 -> (this.owner as IntentHandler).handle(this.payload as Intent)

            // A no-op token completes at once with null and launches no UI. Otherwise the result
            // completes through the receiver handed the source below.
            8 -> if (task.isSuccessful()) {
                val reviewToken = task.getResult() as ReviewToken
                val playManager = this.payload as PlayManager
                val tokenImpl = reviewToken as ReviewTokenImpl
                val pendingResult: PendingResultImpl
                if (tokenImpl.isNoOp) {
                    pendingResult = PendingResults.completed(null)
                } else {
                    val activity: Activity = this.owner as WhiteLabelMainActivity
                    val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
                    intent.putExtra("confirmation_intent", tokenImpl.confirmationIntent)
                    // This passes the current system UI visibility flags of the calling activity's
                    // window.
                    intent.putExtra(
                        "window_flags",
                        activity.window.decorView.windowSystemUiVisibility
                    )
                    val resultSource = PendingResultSource()
                    intent.putExtra(
                        "result_receiver",
                        ReviewResultReceiver(playManager.handler as Handler, resultSource, 0)
                    )
                    activity.startActivity(intent)
                    pendingResult = resultSource.pendingResult
                }
                // The listener is attached on both paths, so tag 21 sees every completed review
                // flow.
                pendingResult.addOnCompleteListener(TaggedCompletionListener(21))
            } else {
                AppLog.logDebug("Task unsuccessful")
            }

            else -> {
                val tracker = this.owner as GeofenceTracker
                AppLog.logDebug(
                    "Adding geofences done, success: %s",
                    task.isSuccessful()
                )
                val success = task.isSuccessful()
                val trackedFences = tracker.trackedFences
                if (success) {
                    (trackedFences as CopyOnWriteArrayList<Any?>).addAllAbsent(this.payload as HashSet<*>)
                    AppLog.logDebug(
                        "After adding, now remembering %s tracked geofences",
                        trackedFences.size
                    )
                } else {
                    AppLog.logWarning("Failed to add fences, going to clear the existing fence list")
                    // On failure the whole list is cleared, not just the fences in this request.
                    trackedFences.clear()
                }
            }
        }
    }

    override fun accept(t: ArrayList<Site>) {
        when (tag) {
            0 -> {
                val activity = this.owner as WhiteLabelMainActivity
                val attributes = (payload as Consumer).attributes
                if (attributes != null) {
                    val site = attributes["site"]
                    // Only offer the site list when the consumer's site is not among the loaded sites.
                    if (site != null && t.none { it.siteKey == site }) {
                        DisplayUtils.runOnMainThread(DeferredAction(20, activity.navigator, t))
                    }
                }
            }

            else -> {
                AppLog.logDebug("Starting region monitoring")
                (owner as WhiteLabelApplication).startRegionMonitoring(t)
                (payload as CountDownLatch).countDown()
            }
        }
    }

    override fun setFile(f: File) {
        (owner as SlaveFile).let { slave ->
            slave.source = payload as FileSource
            // Both source and file are set before onReady runs, so the callback sees a fully
            // populated file.
            slave.file = f
            slave.onReady?.run()
        }
    }

    override fun setPendingTask(o: Any?): PendingResultImpl {
        val cache = owner as ConfigCache
        val snapshot = payload as ConfigSnapshot
        synchronized(cache) {
            // The cached task is replaced under the cache lock. The caller gets a separate
            // completed result holding the same snapshot.
            cache.pendingTask = PendingResults.completed(snapshot)
        }
        return PendingResults.completed(snapshot)
    }

    /**
     * The operation is cancelled before the payload runs.
     */
    override fun onCancel() {
        (owner as CancellableOperation).cancel()
        (payload as androidx.fragment.app.f_2).run()
    }

    /**
     * Tag 3 removes a registry entry, 17 records a fetch result, and 18 runs a conditional fetch.
     * Every other tag handles a realtime connection.
     */
    override fun then(task: PendingResult): Any? {
        return when (tag) {
            3 -> removeEntry(task)

            17 -> recordFetchResult(task)

            18 -> (owner as ConfigFetcher).fetchIfNeeded(task, 0L, payload as HashMap<String, String>)

            else -> {
                val client = this.owner as RealtimeClient
                val connectionTask = payload as PendingResultImpl
                var connection: HttpURLConnection? = null
                var httpResponseCode: Int? = null
                try {
                    // Make sure http request succeed before try reading it.
                    if (!connectionTask.isSuccessful()) {
                        // A failed connection task is handled like any other IOException: it is
                        // logged, and the finally block retries with a null code.
                        throw IOException(connectionTask.getException())
                    }
                    // In-progress is set before the response is read and always cleared in
                    // finally.
                    client.setInProgress(true)
                    connection = connectionTask.getResult() as HttpURLConnection
                    httpResponseCode = connection.responseCode
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        // Connected: reset the retry budget and the backoff.
                        synchronized(client) {
                            // A successful connect restores the full retry budget of 8 and clears
                            // the backoff, so earlier failures no longer delay reconnects.
                            client.retriesRemaining = 8
                        }
                        client.metadata.setRealtimeBackoff(0, FetchMetadata.NO_BACKOFF)
                        client.startListener(connection).listen()
                    }
                } catch (ignored: IOException) {
                    Log.d(
                        "FirebaseRemoteConfig",
                        "Exception connecting to real-time RC backend. Retrying the connection...",
                        ignored
                    )
                } finally {
                    RealtimeClient.closeConnection(connection)
                    client.setInProgress(false)
                    // A null code means no response was read, either because the connection task
                    // failed or because an IOException came first. Null counts as retryable, so
                    // the backoff is pushed forward and the connection is retried.
                    val retryable = httpResponseCode == null || RealtimeClient.isRetryableError(httpResponseCode)
                    if (retryable) {
                        client.updateBackoff(Date(client.clock.currentTimeMillis()))
                    }
                    // Only a non-retryable, non-200 code takes the error path. HTTP 200 always
                    // reaches retryConnection, so a stream that ends after listen() returns is
                    // reopened.
                    if (!retryable && httpResponseCode != HttpURLConnection.HTTP_OK) {
                        val exceptionMessage = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            httpResponseCode
                        )
                        RealtimeServerException(
                            httpResponseCode!!,
                            /* message= */ if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                // httpResponseCode is only set after connection is assigned, so a
                                // 403 here always has a connection whose error stream can be read.
                                RealtimeClient.parseForbiddenError(connection!!.errorStream)
                            } else exceptionMessage,
                            0
                        )
                        client.notifyError()
                    } else {
                        client.retryConnection()
                    }
                }
                // The outcome is reported through the client's own callbacks, so the returned
                // result always completes with null.
                PendingResults.completed(null)
            }
        }
    }

    @Throws(JsonParseError::class)
    override fun parseResponse(
        i: Int,
        linkedHashMapOf: LinkedHashMap<String?, String?>,
        t: String?
    ): Any? {
        val infoFactory = owner as (String?) -> RemoteDataInfo
        // Any status other than 200 yields null rather than a result. Last-Modified is passed to
        // the factory even when the header is absent.
        return if (i == 200) {
            val date = infoFactory(linkedHashMapOf["Last-Modified"])
            val payloadsJsonArray = JsonNode.parse(t).optMap().opt("payloads").optList()
            val payloads = payloadsJsonArray.map { arrayOfJsonNode ->
                val fields = arrayOfJsonNode.requireMap()

                val typeJson = fields.get("type")
                    ?: throw JsonParseError("Missing required field: 'type'", 0)
                // The class is fixed to String, so only the first branch can match.
                val typeClass: KClass<*> = String::class
                val type: String = when (typeClass) {
                    String::class -> typeJson.optString()
                    Boolean::class -> typeJson.getBoolean(false) as String
                    Long::class -> typeJson.getLong(0L) as String
                    ULong::class -> typeJson.getLong(0L).toULong() as String
                    Double::class -> typeJson.getDouble() as String
                    Float::class -> typeJson.getFloat() as String
                    Int::class -> typeJson.getInt(0) as String
                    UInt::class -> typeJson.getInt(0).toUInt() as String
                    JsonItems::class -> typeJson.optList() as String
                    JsonFields::class -> typeJson.optMap() as String
                    JsonNode::class -> typeJson as String
                    else -> throw JsonParseError("Invalid type 'String' for field 'type'", 0)
                }

                val timestampJson = fields.get("timestamp")
                    ?: throw JsonParseError("Missing required field: 'timestamp'", 0)
                val timestampClass: KClass<*> = String::class
                val timeStampString: String = when (timestampClass) {
                    String::class -> timestampJson.optString()
                    Boolean::class -> timestampJson.getBoolean(false) as String
                    Long::class -> timestampJson.getLong(0L) as String
                    ULong::class -> timestampJson.getLong(0L).toULong() as String
                    Double::class -> timestampJson.getDouble() as String
                    Float::class -> timestampJson.getFloat() as String
                    Int::class -> timestampJson.getInt(0) as String
                    UInt::class -> timestampJson.getInt(0).toUInt() as String
                    JsonItems::class -> timestampJson.optList() as String
                    JsonFields::class -> timestampJson.optMap() as String
                    JsonNode::class -> timestampJson as String
                    else -> throw JsonParseError("Invalid type 'String' for field 'timestamp'", 0)
                }
                // A parse failure is rethrown as JsonParseError carrying the offending text.
                val timestamp = try {
                    TimestampParser.parse(timeStampString)
                } catch (throwable: Exception) {
                    throw JsonParseError(
                        "Invalid timestamp $timeStampString",
                        throwable
                    )
                }

                // data is optional; a missing field becomes JsonFields.EMPTY in the payload.
                val dataJson = fields.get("data")
                val data: JsonFields? = if (dataJson == null) {
                    null
                } else {
                    val dataClass: KClass<*> = JsonFields::class
                    when (dataClass) {
                        String::class -> dataJson.optString() as JsonFields
                        Boolean::class -> dataJson.getBoolean(false) as JsonFields
                        Long::class -> dataJson.getLong(0L) as JsonFields
                        ULong::class -> dataJson.getLong(0L).toULong() as JsonFields
                        Double::class -> dataJson.getDouble() as JsonFields
                        Float::class -> dataJson.getFloat() as JsonFields
                        Int::class -> dataJson.getInt(0) as JsonFields
                        UInt::class -> dataJson.getInt(0).toUInt() as JsonFields
                        JsonItems::class -> dataJson.optList() as JsonFields
                        JsonFields::class -> dataJson.optMap() as JsonFields
                        JsonNode::class -> dataJson as JsonFields
                        else -> throw JsonParseError(
                            "Invalid type '${JsonFields::class.java.simpleName}' for field 'data'",
                            0
                        )
                    }
                }

                RemoteDataPayload(
                    type,
                    timestamp,
                    data ?: JsonFields.EMPTY,
                    date
                )
            }
            // The same date is used for the result and for every payload in it.
            RemoteDataResult(date, payloads.toSet())
        } else {
            null
        }
    }

    private fun recordFetchResult(task: PendingResult): Any {
        val fetcher = owner as ConfigFetcher
        val fetchTime = payload as Date
        // On success, the status and fetch time are written under the metadata lock. On failure, a
        // throttled fetch is recorded apart from other failures, and a failed task with no
        // exception records nothing.
        if (task.isSuccessful()) { // Call is succesful
            val metadata = fetcher.metadata
            synchronized(metadata.lock) {
                metadata.prefs.edit()
                    .putInt("last_fetch_status", -1)
                    .putLong("last_fetch_time_in_millis", fetchTime.time)
                    .apply()
            }
        } else {    // Call failed
            task.getException()?.let { exception ->
                if (exception is FetchThrottledException) {
                    fetcher.metadata.recordThrottled()
                } else {
                    fetcher.metadata.recordFailed()
                }
            }
        }
        // The task is returned unchanged so later continuations see the original outcome.
        return task
    }

    override fun attachCompleter(completer: FutureCompleter): Any? {
        val work: CompletableWork = this.owner as AsyncWork
        work.onCompletion(CompleterBridge(27, completer, work))
        // The completer is bridged to the work's completion, and the payload is returned to the
        // caller.
        return this.payload
    }

    /**
     * The provider goes to the owner first, then to the payload.
     */
    override fun handle(provider: ProviderRef) {
        (this.owner as ProviderHandler).handle(provider)
        (this.payload as ProviderHandler).handle(provider)
    }

    fun initAnalytics() {
        val appId = payload as String
        // Nothing runs while the checker class is flagged as crashing.
        if (CrashShield.isObjectCrashing(CodelessSessionChecker::class.java)) {
            return
        }
        val appSettings = owner as AppFeatureSettings?
        try {
            var codelessSetupEnabled = false
            // A null settings object counts as codeless events being disabled.
            val codelessEventsEnabled = appSettings != null && appSettings.codelessEventsEnabled
            if (!CrashShield.isObjectCrashing(UserSettings::class.java)) {
                // If UserSettings fails, the error is handed to CrashShield and setup stays
                // disabled.
                try {
                    UserSettings.ensureInitialized()
                    codelessSetupEnabled = UserSettings.codelessSetupSetting.isEnabled()
                } catch (throwable: Throwable) {
                    CrashShield.handleThrowable(throwable, UserSettings::class.java)
                }
            }

            if (codelessEventsEnabled && codelessSetupEnabled) {
                if (!CrashShield.isObjectCrashing(CodelessSessionChecker)) {
                    try {
                        // Start at most one session check at a time.
                        if (!CodelessSessionChecker.isCheckingSession) {
                            CodelessSessionChecker.isCheckingSession = true
                            AppSettings.executor().execute(CodelessSessionTask(appId, 1))
                        }
                    } catch (throwable: Throwable) {
                        CrashShield.handleThrowable(throwable, CodelessSessionChecker)
                    }
                }
            }
        } catch (exc: Throwable) {
            CrashShield.handleThrowable(exc, CodelessSessionChecker::class.java)
        }
    }
}
