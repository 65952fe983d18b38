/*
 * Keeps a queue of pending audience updates (tag, attribute and subscription mutations) as JSON
 * under one key of the data store in first, and looks up notification channels. Adding and
 * removing updates read the queue, change it and write it back while holding the ReentrantLock in
 * fourth. Uploading takes a snapshot, merges it into one request sent through second, applies it
 * to the overrides in third when that succeeds, and then removes the uploaded entries from the
 * head of the queue. Channel lookup parses the bundled XML and saves any match in the registry
 * database from first. The slots hold different objects in different roles; second is a sender for
 * uploads but an executor for channel lookup.
 */
package app.channel

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.urbanairship.UALog
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.ReentrantLock

// Left out of the build: ChannelManager's notification-channel registry and pending audience-update roles (the push SDK's internals); nothing in the app reaches them.
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) : Nb.k_2, hc.e_2, o.a_2 {

    companion object {

        /**
         * Looks up a channel in the bundled channel XML and stores it in the registry database when found.
         */
        @JvmStatic
        fun findAndSaveChannel(manager: ChannelManager, channelId: String): ra.g_2? {
            // The manager's third slot must hold the Application.
            val application = manager.third as Application
            val xml = application.resources.getXml(2132148231)
            // A parse failure is logged and treated as no channels, so the lookup returns null;
            // the parser is closed in either case.
            val channels: List<ra.g_2> = try {
                ra.g_2.c(application, xml)
            } catch (e: Exception) {
                UALog.e(e, "Failed to parse channels")
                Collections.emptyList()
            } finally {
                xml.close()
            }
            for (channel in channels) {
                // The first channel whose r equals channelId is returned.
                if (channelId == channel.r) {
                    val database = (manager.first as ra.h_2).x0()
                    // The channel is returned even when the database is unavailable and nothing is
                    // saved.
                    if (database == null) {
                        UALog.e("NotificationChannelRegistryDataManager - Unable to save notification channel.")
                    } else {
                        val values = ContentValues()
                        values.put("channel_id", channel.r)
                        values.put("data", channel.a().toString())
                        // CONFLICT_REPLACE overwrites any conflicting row instead of failing.
                        database.insertWithOnConflict("notification_channels", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    return channel
                }
            }
            return null
        }
    }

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
        lock.lock()
        try {
            // Reading inside the lock keeps a concurrent add or remove from losing the other's
            // change.
            val pending = getPendingUpdates().toMutableList()
            pending.add(update)
            val json = ma.e_2.s(pending)
            val dataStore = first as U9.r_2
            // A null JSON result removes the key; otherwise the list is stored as a string.
            if (json == null) {
                dataStore.t("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES")
            } else {
                dataStore.i("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES").b(json.toString())
            }
        } finally {
            lock.unlock()
        }
    }

    fun removeCompletedUpdates(completed: List<ea.r_2>) {
        val lock = fourth as ReentrantLock
        lock.lock()
        try {
            val remaining = getPendingUpdates().toMutableList()
            for (update in completed) {
                // Completed updates are removed only while they match the head in order: with
                // stored [A, B, C], completing [A, B] leaves [C], but completing [B] changes
                // nothing, because A is still at the head. Updates appended during an upload stay
                // queued.
                if (remaining.isNotEmpty() && remaining[0] == update) {
                    remaining.removeAt(0)
                }
            }
            val json = ma.e_2.s(remaining)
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

    /**
     * Collapses all pending updates, uploads them and clears them when the upload is finished.
     */
    suspend fun uploadPendingUpdates(channelId: String): Boolean {
        // The snapshot is read without the lock; the later removal matches these exact updates
        // against the head of the queue.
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
        // Each mutation type's b merges its list into the form that is sent.
        val tags = ea.P_2.b(tagMutations)
        val attributes = ea.q_2.b(attributeMutations)
        val subscriptions = ea.O_2.b(subscriptionMutations)
        // When nothing is left after merging, the queued entries are dropped and success is
        // reported without sending.
        if (tags.isEmpty() && attributes.isEmpty() && subscriptions.isEmpty() && liveUpdates.isEmpty()) {
            removeCompletedUpdates(pending)
            return true
        }
        val result = (second as O2.c_2).D(channelId, tags, attributes, subscriptions, liveUpdates)
        // When neither b nor a is true, false is returned and the queue is unchanged.
        if (!result.b() && !result.a()) {
            return false
        }
        // The overrides are recorded only when b is true; a result where only a is true still
        // removes the uploaded entries.
        if (result.b()) {
            val overrides = third as I0.k_2
            val audience = ba.a_2(tags, attributes, subscriptions)
            val update = ba.c_2(channelId, audience)
            (overrides.e as O2.l).k(update)
            overrides.K()
        }
        removeCompletedUpdates(pending)
        return true
    }

    fun getNotificationChannel(channelId: String): ra.g_2? {
        try {
            val result = U9.p_2<ra.g_2>()
            val task = B6.n_2(this, channelId, result, 16)
            (second as ua.l).execute(task)
            // The calling thread blocks until the task run on the executor in second fills the
            // result; on interruption the interrupt flag is set again and null is returned.
            return result.get()
        } catch (e: InterruptedException) {
            UALog.e(e, "Failed to get notification channel.")
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            UALog.e(e, "Failed to get notification channel.")
        }
        return null
    }

    fun getPendingUpdates(): List<ea.r_2> {
        // A missing key or a ma.a_2 while parsing yields an empty list, so an unreadable stored
        // value reads as no pending updates.
        val json = (first as U9.r_2).m("com.urbanairship.channel.PENDING_AUDIENCE_UPDATES")
        if (json != null) {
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
}
