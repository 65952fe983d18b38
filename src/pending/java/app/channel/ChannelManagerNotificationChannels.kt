package app.channel

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.urbanairship.UALog
import java.util.Collections
import java.util.concurrent.ExecutionException

// Left out of the build: ChannelManager's notification-channel registry role (the push SDK's internals); nothing in the app reaches it.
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
}
