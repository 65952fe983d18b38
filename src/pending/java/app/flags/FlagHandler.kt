/*
 * One class stands in for many callback interfaces, and the constructor's kind picks the branch
 * that several of the methods run. onToggle turns on process-wide feature states held in global
 * objects such as AppSettings and the *FlagState types. Each of those branches first checks
 * CrashShieldTracker for the class it touches and reports any Throwable against that same class.
 * The other methods are independent of one another: extractChannelId reads channel_id from JSON
 * text, applyGamma converts between linear and sRGB values, and apply encodes an Event to bytes.
 * The rest return fixed codes, log, or do nothing.
 */
package app.flags

import app.background.BackgroundFlagState
import app.cache.ErrorFormatter
import app.channel.RunnableTask
import app.color.GammaFunction
import app.components.ComponentSource
import app.components.FailureCallback
import app.container.RequestParams
import app.crash.CrashShieldTracker
import app.debug.DebugFlagState
import app.encoding.StreamEncoder
import app.event.Event
import app.features.ActivityFlagState
import app.features.AdvertiserFlagState
import app.features.ConfigFlagState
import app.features.EventFlagState
import app.features.SessionFlagState
import app.internal.ConfigRepository
import app.internal.ConfigResult
import app.internal.ConfigUtils
import app.internal.LogHost
import app.internal.ToggleListener
import app.json.JsonArray
import app.json.JsonNode
import app.json.JsonObjectValue
import app.json.JsonParseException
import app.log.Logger2
import app.logging.Log2
import app.monitor.LoggerFlagState
import app.parsing.ChannelExtractor
import app.processing.ProcessorFlagState
import app.push.MyStuffDisplayables
import app.registry.ComponentProvider
import app.reports.CrashFlagState
import app.result.ResultListener
import app.serialization.ByteSerializer
import app.threads.ThreadFlagState
import app.transport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.FirebasePerfRegistrar
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallback
import org.json.JSONException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.reflect.KClass

// kind selects which behaviour each callback runs
class FlagHandler(val kind: Int) : Transformer, OnCompleteListener<Any?>, FailureCallback, ToggleListener,
    ByteSerializer, ComponentProvider, BooleanCallback, ResultListener, Continuation<Any?, Any?>,
    ChannelExtractor, GammaFunction, ComponentSource {

    /**
     * The exception is dropped here: nothing is logged, rethrown or recorded, whatever the kind.
     */
    override fun onFailure(exception: java.lang.Exception) {
    }

    /**
     * Returns whatever the registrar call yields for the container, and does not consult kind.
     */
    override fun getComponents(container: RequestParams): Any? {
        return FirebasePerfRegistrar.a(container)
    }

    /**
     * Kind 23 reads the field leniently and kind 22 reads it strictly; any other kind returns
     * Unit. For kinds 22 and 23, an i that fails ParamValidator.isValid gives null without parsing
     * json.
     */
    override fun extractChannelId(i: Int, map: LinkedHashMap<Any?, Any?>, json: String): Any? {
        when (kind) {
            23 -> {
                val valid = ParamValidator.isValid(i)
                // Goes through the OrNull accessors, whereas kind 22 throws JsonParseException
                // when channel_id is absent.
                return if (valid) JsonNode.parse(json).asObjectValue().getOrNull("channel_id").asStringOrNull() else null
            }
            22 -> {
                val valid = ParamValidator.isValid(i)
                var channelId: Any? = null
                if (valid) {
                    // The error offset is always 0, so it does not point into json; malformed json
                    // fails earlier inside JsonNode.parse.
                    val field = JsonNode.parse(json).asObject().get("channel_id") ?: throw JsonParseException("Missing required field: 'channel_id'", 0)
                    val type: KClass<*> = String::class
                    // The conversion is picked by type, and since type is String::class the result
                    // is field.asString().
                    channelId =
                        when (type) {
                            String::class -> field.asString()
                            Boolean::class -> field.asBoolean(false)
                            Long::class -> field.asLong(0)
                            ULong::class -> field.asLong(0).toULong()
                            Double::class -> field.asDouble()
                            Float::class -> field.asFloat()
                            Int::class -> field.asInt(0)
                            UInt::class -> field.asInt(0).toUInt()
                            JsonArray::class -> field.asArray() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                            JsonObjectValue::class -> field.asObjectValue() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                            JsonNode::class -> field
                            else -> {
                                throw JsonParseException("Invalid type 'String' for field 'channel_id'", 0)
                            }
                        }
                }
                // Stays null when i is invalid, so callers get null both for a rejected i and for
                // kind 23's missing field.
                return channelId
            }
            else -> {
                // Unit, not null, so a caller that tests only for null treats any other kind as a
                // found value.
                return Unit
            }
        }
    }

    /**
     * Kind is ignored. A non-Event input throws ClassCastException, and the shared encoder from
     * MyStuffDisplayables writes into a fresh in-memory stream on each call.
     */
    override fun apply(input: Any?): Any? {
        val event = input as Event
        val encoder : StreamEncoder = MyStuffDisplayables.encoder
        val stream: ByteArrayOutputStream = ByteArrayOutputStream()
        // An IOException is swallowed, so the caller gets whatever bytes were written before the
        // failure, possibly an empty array, with no sign of error.
        try {
            encoder.encode(event, stream)
        } catch (e1: IOException) {
        }
        return stream.toByteArray()
    }

    /**
     * Logs the same line whatever result holds; the argument is never read.
     */
    override fun onBluetoothEnabled(result: Any?) {
        Log2.tree.log("Bluetooth enabled!")
    }

    /**
     * Kinds 0 to 16 act only when enabled is true and never switch anything off; only the else
     * branch also handles false.
     */
    override fun onToggle(enabled: Boolean) {
        when (kind) {
            0 -> {
                if (enabled) {
                    // A false toggle does not reset this setting, so once true it stays true.
                    AppSettings.firstFeatureEnabled = true
                }
            }
            1 -> {
                if (enabled) {
                    AppSettings.secondFeatureEnabled = true
                }
            }
            6 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(BackgroundFlagState::class.java)) {
                        try {
                            try {
                                // An Exception thrown by execute is caught by the inner try and
                                // dropped, so only Errors and other non-Exception Throwables reach
                                // reportCrash below.
                                AppSettings.getExecutor().execute(RunnableTask(4))
                            } catch (e1: java.lang.Exception) {
                                val appSettings : AppSettings = AppSettings
                            }
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, BackgroundFlagState::class.java)
                        }
                    }
                }
            }
            7 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(EventFlagState::class.java)) {
                        try {
                            // Refresh runs first so the checks below see the current items and
                            // itemMap.
                            EventFlagState.refresh()
                            val items : HashSet<String?>? = EventFlagState.items
                            // The feature stays on if either collection has entries: items empty
                            // and itemMap {a=1} gives enabled = true, while both null or empty
                            // gives false. This is the only numbered kind that can set its flag to
                            // false.
                            if (items == null || items.isEmpty()) {
                                val itemMap : HashMap<Any?, Any?>? = EventFlagState.itemMap
                                if (itemMap == null || itemMap.isEmpty()) {
                                    EventFlagState.enabled = false
                                    return
                                }
                            }
                            EventFlagState.enabled = true
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, EventFlagState::class.java)
                        }
                    }
                }
            }
            8 -> {
                if (enabled) {
                    // Unlike its neighbours, this branch is not guarded by CrashShieldTracker, and
                    // only JSONException is caught; other exceptions from building or running the
                    // request propagate to the caller.
                    val behavior : ResultHandler = ResultHandler.APP_EVENTS
                    try {
                        val callback = ApiCallback(1)
                        // The settings edge of the application: its id, then the path.
                        val request = ApiRequest(null, AppSettings.getApplicationId() + "/cloudbridge_settings", null, NavigationTask.GET, callback)
                        val logger : Logger2 = LogHost.logger
                        // The request is logged before execute, so it appears in the log even if
                        // execution then fails.
                        Logger2.log(behavior, "d4.c", " \n\nCreating Graph Request: \n=============\n%s\n\n ", request)
                        request.execute()
                    } catch (exception: JSONException) {
                        val logger : Logger2 = LogHost.logger
                        Logger2.log(behavior, "d4.c", " \n\nGraph Request Exception: \n=============\n%s\n\n ", ErrorFormatter.format(exception))
                    }
                }
            }
            9 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(CrashFlagState::class.java)) {
                        try {
                            // Kinds 9, 11, 12 and 13 share this order: set the flag, then call
                            // start; if start throws, the flag stays set and the Throwable is
                            // reported.
                            CrashFlagState.enabled = true
                            CrashFlagState.start()
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, CrashFlagState::class.java)
                        }
                    }
                }
            }
            10 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(ProcessorFlagState::class.java)) {
                        try {
                            // Sets no flag itself; all it does is hand RunnableTask(10) to the
                            // background runner.
                            ConfigUtils.runInBackground(RunnableTask(10))
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, ProcessorFlagState::class.java)
                        }
                    }
                }
            }
            11 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(LoggerFlagState::class.java)) {
                        try {
                            LoggerFlagState.enabled = true
                            LoggerFlagState.start()
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, LoggerFlagState::class.java)
                        }
                    }
                }
            }
            12 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(ThreadFlagState::class.java)) {
                        try {
                            // Here the flag is set through set(true), unlike the plain assignment
                            // in kinds 9, 11 and 13.
                            ThreadFlagState.enabled.set(true)
                            ThreadFlagState.start()
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, ThreadFlagState::class.java)
                        }
                    }
                }
            }
            13 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(ActivityFlagState::class.java)) {
                        try {
                            ActivityFlagState.enabled = true
                            ActivityFlagState.start()
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, ActivityFlagState::class.java)
                        }
                    }
                }
            }
            14 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(ConfigFlagState::class.java)) {
                        try {
                            val configFlagState : ConfigFlagState = ConfigFlagState
                            // A second shield check runs on the object itself, so a crash while
                            // loading settings is reported against the instance and the outer
                            // check still goes ahead.
                            if (!CrashShieldTracker.isShielded(configFlagState)) {
                                try {
                                    val configRepository : ConfigRepository = ConfigRepository
                                    val result : ConfigResult? = ConfigRepository.getSettings(AppSettings.getApplicationId(), false)
                                    if (result != null) {
                                        // Config is only overwritten when settings are returned; a
                                        // null result keeps any earlier config.
                                        ConfigFlagState.config = result.configData
                                    }
                                } catch (th: Throwable) {
                                    CrashShieldTracker.reportCrash(th, configFlagState)
                                }
                            }
                            // Enabling depends on config being non-null, which may be a value left
                            // from an earlier call rather than one loaded just now.
                            if (ConfigFlagState.config != null) {
                                ConfigFlagState.enabled = true
                            }
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, ConfigFlagState::class.java)
                        }
                    }
                }
            }
            15 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(AdvertiserFlagState::class.java)) {
                        try {
                            val advertiserFlagState : AdvertiserFlagState = AdvertiserFlagState
                            if (!CrashShieldTracker.isShielded(advertiserFlagState)) {
                                try {
                                    val configRepository : ConfigRepository = ConfigRepository
                                    val result : ConfigResult? = ConfigRepository.getSettings(AppSettings.getApplicationId(), false)
                                    if (result != null) {
                                        // Items are replaced only when the conversion gives a
                                        // non-null set; otherwise the earlier set stays.
                                        val set: HashSet<String?>? = ConfigUtils.toHashSet(result.advertiserData)
                                        if (set != null) {
                                            AdvertiserFlagState.items = set
                                        }
                                    }
                                } catch (th: Throwable) {
                                    CrashShieldTracker.reportCrash(th, advertiserFlagState)
                                }
                            }
                            val items : HashSet<String?>? = AdvertiserFlagState.items
                            // Enabled only for a non-empty set: an empty HashSet from the settings
                            // leaves the flag untouched.
                            if (items != null && !items.isEmpty()) {
                                AdvertiserFlagState.enabled = true
                            }
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, AdvertiserFlagState::class.java)
                        }
                    }
                }
            }
            16 -> {
                if (enabled) {
                    if (!CrashShieldTracker.isShielded(SessionFlagState::class.java)) {
                        try {
                            SessionFlagState.refresh()
                            // Items is read as non-null here, unlike EventFlagState.items in kind
                            // 7.
                            val items : HashSet<String?> = SessionFlagState.items
                            if (!items.isEmpty()) {
                                SessionFlagState.enabled = true
                            }
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, SessionFlagState::class.java)
                        }
                    }
                }
            }
            else -> {
                // Every kind not listed above, such as 2 to 5 or 17 and up, lands here and copies
                // the toggle value, true or false, into DebugFlagState.enabled.
                if (enabled) {
                    val debugFlagState : DebugFlagState = DebugFlagState
                    if (!CrashShieldTracker.isShielded(DebugFlagState::class.java)) {
                        try {
                            DebugFlagState.enabled.set(true)
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, DebugFlagState::class.java)
                        }
                    }
                } else {
                    val debugFlagState : DebugFlagState = DebugFlagState
                    if (!CrashShieldTracker.isShielded(DebugFlagState::class.java)) {
                        try {
                            DebugFlagState.enabled.set(false)
                        } catch (th: Throwable) {
                            CrashShieldTracker.reportCrash(th, DebugFlagState::class.java)
                        }
                    }
                }
            }
        }
    }

    // kind 26 maps linear values to sRGB, kind 27 maps sRGB values to linear
    override fun applyGamma(x: Double): Double {
        // The sign is split off, the magnitude is converted, and copySign restores the sign, so
        // negative inputs mirror positive ones.
        when (kind) {
            26 -> {
                var abs: Double = if (x < 0.0) -x else x
                val divisor: Double
                // Below the threshold the curve is linear: dividing by 0.07739938 multiplies by
                // 12.92, so 0.001 maps to 0.01292.
                if (abs >= 0.0031308049535603718) {
                    // Power branch: for 0.5, 0.5^0.41667 = 0.7492, minus 0.05213 gives 0.6971, and
                    // dividing by 0.94787 gives 0.7354.
                    abs = Math.pow(abs, 0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    divisor = 0.07739938080495357
                }
                return Math.copySign(abs / divisor, x)
            }
            27 -> {
                val abs: Double = if (x < 0.0) -x else x
                // Inverse of kind 26, with its threshold on the sRGB side: 0.7354 gives
                // 0.94787·0.7354 + 0.05213 = 0.7492, and 0.7492^2.4 ≈ 0.5. Input 0.04 takes the
                // linear branch, 0.04·0.0774 = 0.003096.
                return Math.copySign(
                    if (abs >= 0.04045) Math.pow(0.9478672985781991 * abs + 0.05213270142180095, 2.4)
                    else abs * 0.07739938080495357,
                    x
                )
            }
            else -> {
                // Any other kind passes x through unchanged.
                return x
            }
        }
    }

    override fun onBackgroundLocationResult(granted: Boolean) {
        // Only logs the granted value; neither true nor false triggers any further action.
        Log2.tree.log("Background location request result, ignoring as either granted or not by used on Android 11 grant: %s", granted)
    }

    /**
     * The task is not inspected: kind 2 always yields 403 and every other kind yields -1.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            2 -> {
                return 403
            }
            else -> {
                return -1
            }
        }
    }

    /**
     * Logs only whether the task succeeded; its result and exception are not read, and kind is
     * ignored.
     */
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful()) {
            // An empty varargs array is passed, so the message is logged with no format arguments.
            Log2.tree.log("Review Flow successful", *kotlin.arrayOfNulls<Any?>(0))
        } else {
            Log2.tree.log("Review Flow unsuccessful", *kotlin.arrayOfNulls<Any?>(0))
        }
    }
}
