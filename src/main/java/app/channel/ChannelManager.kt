/*
 * Keeps four untyped slots whose meaning depends on the constructor used and on which methods are
 * then called. Permission checks are computed once and cached in second or third, and seen strings
 * are tracked across first, third and fourth. Messages are queued in a LinkedBlockingDeque in
 * third, runnables go to an Executor in first, and image URIs are decoded with the application
 * context in first. Each method casts its slot to the type it expects, so an instance must be
 * built with the contents those methods read. getInstance lazily creates one shared instance using
 * kind 0.
 */
package app.channel

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import app.camera.HomeView
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import timber.log.Timber
import java.io.Closeable
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque

/**
 * Shared holder whose four slots carry different objects depending on the constructor used.
 */
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) {

    companion object {

        @JvmField
        var instance: ChannelManager? = null

        /**
         * Synchronized on the companion so two concurrent first calls cannot both create an
         * instance; later calls return the stored one.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): ChannelManager = instance ?: ChannelManager(0).also {
            instance = it
        }

        /**
         * Returns the most recent message with the given code, or null if there is none.
         */
        @JvmStatic
        fun latestMessageWithCode(manager: ChannelManager, messages: List<Message>, what: Int): Message? {
            // maxByOrNull yields null when no message has the code; for example, with code 5 at
            // when 100 and 200, the one at 200 is returned.
            return messages.filter { it.what == what }.maxByOrNull { it.getWhen() }
        }
    }

    /**
     * Puts a PermissionHelper built from the app and 1 in third, leaving fourth null.
     */
    constructor(app: WhiteLabelApplication, delegate: HomeView) : this(app, delegate, PermissionHelper(app, 1), null)

    constructor(closeable: Closeable) : this(null, closeable, null, null)

    constructor(kind: Int) : this(null, null, null, null) {
        when (kind) {
            // Every kind leaves only an empty ArrayDeque in fourth.
            else -> {
                first = null
                second = null
                third = null
                fourth = ArrayDeque<Any?>()
            }
        }
    }

    constructor() : this(null, null, null, null)

    /**
     * The check runs only while second is null; after that the cached Boolean is returned,
     * whatever context is passed later.
     */
    fun hasWakeLockPermission(context: Context): Boolean {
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
        // The first two distinct values live in first and third, and a HashSet in fourth is
        // created only for a third distinct value, seeded with both. Example: "a", "b", "a" give
        // false, false, true; then "c" builds {a, b}, adds c and gives false.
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
        // HashSet.add returns false for an existing element, so the negation reports a repeat.
        return !(fourth as HashSet<String>).add(value)
    }

    @Suppress("UNCHECKED_CAST")
    fun queueMessage(message: Message) {
        val queue = third as LinkedBlockingDeque<Message>
        // offer never blocks; when the deque is at capacity it returns false and the message is
        // dropped with only a log line.
        if (queue.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message ${message.what}. Queue size ${queue.size}")
        } else {
            Log.d("SessionLifecycleClient", "Failed to enqueue message ${message.what}. Dropping.")
        }
    }

    fun duplicate(): ChannelManager {
        // The new instance shares the same Closeable in second, with every other slot null.
        return ChannelManager(second as Closeable)
    }

    fun execute(runnable: Runnable) {
        (first as Executor).execute(runnable)
    }

    fun decodeBitmap(uri: Uri?): Bitmap? {
        if (uri == null) {
            return null
        }
        try {
            // ImageDecoder is available from API 28; older versions use MediaStore's getBitmap
            // instead.
            val useImageDecoder = AppVersionUtils.sdkVersion >= 28
            val context: Context = first as WhiteLabelApplication
            try {
                return if (useImageDecoder) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri))
                } else {
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                }
            } catch (e: Exception) {
                // Failures are logged and control falls through to return null, so callers get
                // null both for a null uri and for an unreadable image.
                Timber.e(e, "Failed to decode image uri: %s", uri)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to decode image uri: %s", uri)
        }
        return null
    }

    fun hasNetworkStatePermission(context: Context): Boolean {
        // Same lazy caching as the wake lock check, but the Boolean is stored in third.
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
