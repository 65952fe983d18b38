package app.channel

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.urbanairship.UALog
import v8.P_2
import wb.L_2
import x.G_2
import java.io.Closeable
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

/**
 * Shared holder whose four slots carry different objects depending on the constructor used.
 */
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) : Nb.k_2, hc.e_2, o.a_2 {

    companion object {

        @JvmField
        var instance: ChannelManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): ChannelManager = instance ?: ChannelManager(0).also {
            instance = it
        }

        /**
         * Looks up a channel in the bundled channel XML and stores it in the registry database when found.
         */
        @JvmStatic
        fun findAndSaveChannel(manager: ChannelManager, channelId: String): ra.g_2? {
            val application = manager.third as Application
            val xml = application.resources.getXml(2132148231)
            val channels: List<ra.g_2> = try {
                ra.g_2.c(application, xml)
            } catch (e: Exception) {
                UALog.e(e, "Failed to parse channels")
                Collections.emptyList()
            } finally {
                // The parser is closed on success and on failure. A parse error gives an empty
                // list, so the lookup returns null.
                xml.close()
            }
            for (channel in channels) {
                if (channelId == channel.r) {
                    val database = (manager.first as ra.h_2).x0()
                    if (database == null) {
                        UALog.e("NotificationChannelRegistryDataManager - Unable to save notification channel.")
                    } else {
                        val values = ContentValues()
                        values.put("channel_id", channel.r)
                        values.put("data", channel.a().toString())
                        // CONFLICT_REPLACE overwrites any earlier row for the same channel_id.
                        database.insertWithOnConflict("notification_channels", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    // The channel is returned even when it could not be saved.
                    return channel
                }
            }
            return null
        }

        /**
         * Returns the most recent message with the given code, or null if there is none.
         */
        @JvmStatic
        fun latestMessageWithCode(manager: ChannelManager, messages: List<Message>, what: Int): Message? {
            // An empty or unmatched list gives null. On equal times the earlier element in the
            // list wins.
            return messages.filter { it.what == what }.maxByOrNull { it.getWhen() }
        }

        /**
         * Drops every timestamp whose window has passed at [now].
         */
        @JvmStatic
        fun removeExpired(timestamps: MutableList<Long>, limit: la.g_2, now: Long) {
            // Iterating over a copy allows removal from the live list. Removing by value takes out
            // one equal entry per pass, so duplicate timestamps are all dropped. Example: limit.a
            // = 1000 and timestamp 5000 expire once now reaches 6000.
            for (timestamp in ArrayList(timestamps)) {
                if (now >= timestamp + limit.a) {
                    timestamps.remove(timestamp)
                }
            }
        }
    }

    constructor(app: WhiteLabelApplication, delegate: F9.d_2) : this(app, delegate, PermissionHelper(app, 1), null)

    constructor(storageManager: kc.o_2, module: wb.w_2) : this(storageManager, module, null, null) {
        // third and fourth are built after the primary constructor because their factories capture
        // this.
        val lockBasedStorage = storageManager as kc.l
        third = lockBasedStorage.b(wb.A_2(this, 1))
        fourth = lockBasedStorage.b(wb.A_2(this, 0))
    }

    constructor(closeable: Closeable) : this(null, closeable, null, null)

    constructor(kind: Int) : this(null, null, null, null) {
        when (kind) {
            // Kind 17 fills every slot. Any other kind leaves only an empty ArrayDeque in fourth.
            17 -> {
                val defaultValue = ua.e_2.a
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = Any()
                first = defaultValue
            }
            else -> {
                first = null
                second = null
                third = null
                fourth = ArrayDeque<Any?>()
            }
        }
    }

    constructor() : this(null, null, null, null)

    fun addPendingUpdate(
        tags: List<ea.P_2>? = null,
        attributes: ArrayList<ea.q_2>? = null,
        subscriptions: ArrayList<ea.O_2>? = null
    ) {
        // Nothing is stored when all three lists are null or empty.
        if (tags.isNullOrEmpty() && attributes.isNullOrEmpty() && subscriptions.isNullOrEmpty()) {
            return
        }
        val update = ea.r_2(tags, attributes, subscriptions, null)
        val lock = fourth as ReentrantLock
        // The lock covers the whole read-modify-write, so concurrent callers cannot drop each
        // other's updates.
        lock.lock()
        try {
            val pending = getPendingUpdates().toMutableList()
            pending.add(update)
            val json = ma.e_2.s(pending)
            val dataStore = first as U9.r_2
            if (json == null) {
                dataStore.t("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES")
            } else {
                dataStore.i("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES").b(json.toString())
            }
        } finally {
            lock.unlock()
        }
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        // The permission check runs once and is cached in second. The debug log repeats on every
        // call while the permission is missing.
        if (second == null) {
            second = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }
        if (!(second as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return second as Boolean
    }

    /**
     * Records [value] and returns true if it had been recorded before.
     */
    @Suppress("UNCHECKED_CAST")
    fun isAlreadySeen(value: String): Boolean {
        val firstValue = first as String?
        if (firstValue == null) {
            first = value
            return false
        }
        if (value == firstValue) {
            return true
        }
        val secondValue = third as String?
        if (secondValue == null) {
            third = value
            return false
        }
        if (value == secondValue) {
            return true
        }
        if (fourth == null) {
            val set = HashSet<String>(16)
            fourth = set
            set.add(first as String)
            (fourth as HashSet<String>).add(third as String)
        }
        return !(fourth as HashSet<String>).add(value)
    }

    fun enqueue(event: K1.n_2) {
        val result = (third as Ac.g_2).q(event)
        if (result is Ac.l) {
            // A closed channel rethrows its cause, or a closed-normally error when there is none.
            throw result.a ?: Ac.q_2("Channel was closed normally")
        }
        if (result is Ac.m_2) {
            throw IllegalStateException("Check failed.")
        }
        // Start the consumer only for the first queued event.
        if ((fourth as AtomicInteger).getAndIncrement() == 0) {
            yc.A_2.s(first as yc.y_2, null, null, K1.k_2(this, null), 3)
        }
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun updateCookies(settings: E3.a_2, suffix: String) {
        val cookies = HashMap<String, String>()
        // Each call replaces the cookie map, so no values carry over from an earlier call.
        fourth = cookies
        cookies["dtAdkSettings"] = "dtAdkSettings=" + g8.b_2.n(settings)
        if (A.k_2.d(settings.h.a.a) >= 1) {
            // Example: b = 12, c = 34 and suffix "x" give "dtAdk=12_34-0_x_m".
            val value = "${settings.b}_${settings.c}-0_${suffix}_m"
            (fourth as HashMap<String, String>)["dtAdk"] = "dtAdk=$value"
        } else {
            val names = ArrayList<String>()
            names.add("dtAdk")
            (first as C3.a_2).a(second as HashSet<String>, names)
            (first as C3.a_2).a(third as HashSet<String>, names)
        }
        if ((fourth as HashMap<String, String>).isNotEmpty()) {
            (first as C3.a_2).b(second as HashSet<String>, (fourth as HashMap<String, String>).values, false)
            (first as C3.a_2).b(third as HashSet<String>, (fourth as HashMap<String, String>).values, true)
        }
    }

    fun removeCompletedUpdates(completed: List<ea.r_2>) {
        val lock = fourth as ReentrantLock
        lock.lock()
        try {
            val remaining = completed.toMutableList()
            for (update in completed) {
                if (remaining[0] == update) {
                    remaining.removeAt(0)
                }
            }
            val json = ma.e_2.s(remaining)
            val dataStore = first as U9.r_2
            // A null serialization removes the stored key instead of writing an empty value.
            if (json == null) {
                dataStore.t("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES")
            } else {
                dataStore.i("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES").b(json.toString())
            }
        } finally {
            lock.unlock()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun queueMessage(message: Message) {
        val queue = third as LinkedBlockingDeque<Message>
        // offer does not block. It returns false when the deque is at capacity, and the message is
        // dropped.
        if (queue.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message ${message.what}. Queue size ${queue.size}")
        } else {
            Log.d("SessionLifecycleClient", "Failed to enqueue message ${message.what}. Dropping.")
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun drainAndSend(messageCode: Int) {
        val messages = ArrayList<Message>()
        (third as LinkedBlockingDeque<Message>).drainTo(messages)
        // The new message is added after the drained ones, so it is sent last.
        val message = Message.obtain(null, messageCode, 0, 0)
        messages.add(message)
        yc.A_2.s(yc.A_2.a(first as Xa.j_2), null, null, P_2(this, messages, null), 3)
    }

    /**
     * Collapses all pending updates, uploads them and clears them when the upload is finished.
     */
    suspend fun uploadPendingUpdates(channelId: String): Boolean {
        val pending = getPendingUpdates()
        val tagMutations = ArrayList<ea.P_2>()
        val attributeMutations = ArrayList<ea.q_2>()
        val subscriptionMutations = ArrayList<ea.O_2>()
        val liveUpdates = ArrayList<Any?>()
        for (update in pending) {
            update.d?.let { tagMutations.addAll(it) }
            update.e?.let { attributeMutations.addAll(it) }
            update.k?.let { subscriptionMutations.addAll(it) }
            update.n?.let { liveUpdates.addAll(it) }
        }
        val tags = ea.P_2.b(tagMutations)
        val attributes = ea.q_2.b(attributeMutations)
        val subscriptions = ea.O_2.b(subscriptionMutations)
        // Mutations that collapse to nothing still clear the stored queue and count as success, so
        // empty updates are never retried.
        if (tags.isEmpty() && attributes.isEmpty() && subscriptions.isEmpty() && liveUpdates.isEmpty()) {
            removeCompletedUpdates(pending)
            return true
        }
        val result = (second as O2.c_2).D(channelId, tags, attributes, subscriptions, liveUpdates)
        // If neither result flag is set, pending updates are kept for a later retry.
        if (!result.b() && !result.a()) {
            return false
        }
        // Local overrides are recorded only when b() is true. An a()-only result still clears the
        // queue without recording overrides.
        if (result.b()) {
            val overrides = third as I0.k_2
            val audience = ba.a_2(tags, attributes, subscriptions)
            val update = ba.c_2(channelId, audience)
            (overrides.e as O2.l).k(update)
            overrides.K()
        }
        // Only the snapshot read at the start is passed here. Updates added during the upload are
        // not part of that list.
        removeCompletedUpdates(pending)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun a(mode: o.b_2, menu: p.l): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as G_2<p.l, Menu>
        // Wrapped menus are cached per menu, so create and prepare receive the same wrapper
        // object.
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = p.A_2(second as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (first as ActionMode.Callback).onPrepareActionMode(wrapper, wrappedMenu)
    }

    @Suppress("UNCHECKED_CAST")
    override fun b() {
        (second as F7.d_2).b()
        ((third as O2.i_2).e as ArrayList<Any?>).add(Zb.a_2((fourth as ArrayList<xb.b_2>).single()))
    }

    override fun c(mode: o.b_2, item: MenuItem): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val wrappedItem = p.s_2(second as Context, item as n1.a_2)
        return (first as ActionMode.Callback).onActionItemClicked(wrapper, wrappedItem)
    }

    @Suppress("UNCHECKED_CAST")
    override fun d(mode: o.b_2, menu: p.l): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as G_2<p.l, Menu>
        var wrappedMenu: Menu? = menus.get(menu)
        if (wrappedMenu == null) {
            wrappedMenu = p.A_2(second as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (first as ActionMode.Callback).onCreateActionMode(wrapper, wrappedMenu)
    }

    override fun e(name: Ub.f_2?, enumClassId: Ub.b_2, entryName: Ub.f_2) {
        (first as F7.d_2).e(name, enumClassId, entryName)
    }

    @Suppress("UNCHECKED_CAST")
    override fun f(classId: Ub.b_2): hc.d_2? {
        // An unknown classId returns null before third is invoked.
        val classProto = (fourth as LinkedHashMap<Ub.b_2, Pb.j_2>)[classId] ?: return null
        (third as N.O_2).invoke(classId)
        val source = L_2.z
        return hc.d_2(first as O2.c_2, classProto, second as Qb.a_2, source)
    }

    override fun g(name: Ub.f_2?, value: Zb.f_2) {
        (first as F7.d_2).g(name, value)
    }

    override fun h(mode: o.b_2) {
        val wrapper = getActionModeWrapper(mode)
        (first as ActionMode.Callback).onDestroyActionMode(wrapper)
    }

    fun duplicate(): ChannelManager {
        // The new manager holds the same Closeable object, not a copy.
        return ChannelManager(second as Closeable)
    }

    fun execute(runnable: Runnable) {
        (first as P2.k_2).execute(runnable)
    }

    @Suppress("UNCHECKED_CAST")
    fun getActionModeWrapper(mode: o.b_2): o.f_2 {
        val wrappers = third as ArrayList<o.f_2?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            // Matching is by identity. Wrappers are added here and never removed.
            if (wrapper != null && wrapper.b === mode) {
                return wrapper
            }
        }
        val wrapper = o.f_2(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    @Suppress("UNCHECKED_CAST")
    fun serializeAnyGetter(bean: Any?, generator: C4.g_2, provider: J4.F_2) {
        val accessor = second as R4.i_2
        // A null value writes nothing.
        val value = accessor.j(bean) ?: return
        if (value !is Map<*, *>) {
            provider.i(
                "Value returned by 'any-getter' " + accessor.name + "() not java.util.Map but " +
                    value.javaClass.name
            )
            throw NullPointerException()
        }
        // A map serializer in fourth takes precedence over the serializer in third.
        val mapSerializer = fourth as b5.o_2?
        if (mapSerializer != null) {
            mapSerializer.l(value, generator, provider)
            return
        }
        (third as J4.p_2<Any>).serialize(value, generator, provider)
    }

    fun decodeBitmap(uri: Uri?): Bitmap? {
        if (uri == null) {
            return null
        }
        try {
            // ImageDecoder needs API 28. Older versions fall back to MediaStore.
            val useImageDecoder = AppVersionUtils.sdkInt >= 28
            val context: Context = first as WhiteLabelApplication
            try {
                return if (useImageDecoder) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri))
                } else {
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                }
            } catch (e: Exception) {
                xd.d_2.a.d(e, "Failed to decode image uri: %s", uri)
            }
        } catch (e: Exception) {
            xd.d_2.a.d(e, "Failed to decode image uri: %s", uri)
        }
        // Any decode failure is logged and gives null.
        return null
    }

    fun getClassDescriptor(classId: Ub.b_2, typeParametersCount: List<Int>): wb.e_2 {
        val request = wb.y_2(classId, typeParametersCount)
        return (fourth as kc.e_2).invoke(request) as wb.e_2
    }

    fun getNotificationChannel(channelId: String): ra.g_2? {
        try {
            val result = U9.p_2<ra.g_2>()
            val task = B6.n_2(this, channelId, result, 16)
            (second as ua.l).execute(task)
            // Blocks the caller until the task on the executor in second completes.
            return result.get()
        } catch (e: InterruptedException) {
            UALog.e(e, "Failed to get notification channel.")
            // Restores the interrupt flag so callers higher up can still see it.
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            UALog.e(e, "Failed to get notification channel.")
        }
        return null
    }

    override fun u(name: Ub.f_2?): Nb.l? {
        return (first as F7.d_2).u(name)
    }

    fun getPendingUpdates(): List<ea.r_2> {
        val json = (first as U9.r_2).m("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES")
        if (json != null) {
            // A parse failure is treated as if there were no pending updates.
            val updates: List<ea.r_2>? = try {
                val jsonList = json.p()
                jsonList.map { ea.r_2(it.q()) }
            } catch (e: ma.a_2) {
                null
            }
            if (updates != null) {
                return updates
            }
        }
        return emptyList()
    }

    override fun w(classId: Ub.b_2, name: Ub.f_2?): Nb.k_2? {
        return (first as F7.d_2).w(classId, name)
    }

    fun getVelocityFromNanos(playTimeNanos: Long, initialValue: A.t, initialVelocity: A.t): A.t {
        // The vector is created on the first call only and reused afterwards.
        if (third == null) {
            third = initialValue.c()
        }
        val vector = third as A.t?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
        val size = vector.b()
        for (i in 0 until size) {
            val velocityVector = third as A.t?
                ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
            val startVelocity = initialVelocity.a(i)
            val spec = first as g3.q_2
            // Example: 500_000_000 ns is 500 ms. With a duration of 1000 ms, the fraction passed
            // on is 0.5.
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = (spec.e as H6.g_2).a(startVelocity)
            val duration = flingInfo.c
            // A non-positive duration uses the end fraction 1.0.
            val motion = z.b_2.a(if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f)
            // Multiplying by 1000 converts the per-millisecond value to per second.
            velocityVector.e(i, Math.signum(flingInfo.a) * motion.b * flingInfo.b / duration * 1000.0f)
        }
        return third as A.t?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
    }

    override fun y(name: Ub.f_2?, value: Any?) {
        (first as F7.d_2).y(name, value)
    }

    fun hasNetworkStatePermission(context: Context): Boolean {
        // Cached in third after the first check, as the wake-lock check caches in second.
        if (third == null) {
            third = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        if (!(third as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return third as Boolean
    }
}
