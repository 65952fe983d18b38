/*
 * Prompts for notification permission when needed and suspends until a result reaches the target.
 * The path depends on the device API level and on the context's sdkLevel, and notifications that
 * are already enabled skip straight to granted. Every branch passes the same consumer on, and the
 * coroutine resumes only when a result reaches the continuation held inside it.
 */
package app.notifications

import Bc.W_2
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.channel.ChannelFetchTask
import app.permission.PermissionResultReceiver
import app.util.ResultHolder
import com.urbanairship.UAirship
import com.urbanairship.permission.PermissionsActivity
import push.NotificationsPermissionDelegate
import push.PushCallback
import kotlin.coroutines.suspendCoroutine

class NotificationPermissionRequester(
    private val target: W_2,
    private val delegate: NotificationsPermissionDelegate,
    private val application: Application
) {

    /**
     * Requests the notification permission and hands the result to [target].
     */
    suspend operator fun invoke() {
        // The result type here is ChatFragment, and invoke returns only after the consumer passes
        // one back through the continuation.
        target.l(suspendCoroutine<ChatFragment> { continuation ->
            val consumer = ResumeConsumer(continuation, 0)

            val context = delegate.permissionContext
            val sdkInt = Build.VERSION.SDK_INT

            // For example, device API 34 with sdkLevel 31 gives VERSION_33, while device API 30
            // gives VERSION_29 whatever sdkLevel is.
            val sdkVersion = if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
                SdkVersion.VERSION_29
            } else if (context.sdkLevel < Build.VERSION_CODES.TIRAMISU) {
                SdkVersion.VERSION_33
            } else {
                SdkVersion.VERSION_33_3
            }

            if ((context.notificationManager as NotificationManagerCompat).areNotificationsEnabled()) {
                consumer.accept(ChatFragment.granted())
                // Returning here skips any prompt and leaves the prompted flag untouched.
                return@suspendCoroutine
            }

            when (sdkVersion) {
                SdkVersion.VERSION_29 -> {
                    // Below API 33 this branch starts no prompt, so disabled notifications are
                    // reported as DENIED at once.
                    consumer.accept(ChatFragment(PermissionStatus.DENIED, true))
                }
                SdkVersion.VERSION_33 -> {
                    // This flag lets NotificationPermissionStatusFetcher report DENIED instead of
                    // NOT_DETERMINED later.
                    delegate.preferences.setBoolean("NotificationsPermissionDelegate.prompted", true)

                    val channels = (context.notificationManager as NotificationManagerCompat).notificationChannelsCompat

                    // With no channels yet, fetch the configured channel and let the listener deliver the result.
                    if (channels.isEmpty()) {
                        val channelManager = delegate.channelManager
                        val result = ResultHolder()
                        channelManager.executor.execute(
                            ChannelFetchTask(channelManager, delegate.channelId, result, 16)
                        )

                        delegate.listenerRegistry.register(PushCallback(delegate, consumer))
                    } else {
                        // Channels already exist, so no fetch is started and DENIED is reported
                        // directly.
                        consumer.accept(ChatFragment(PermissionStatus.DENIED, true))
                    }
                }
                SdkVersion.VERSION_33_3 -> {
                    delegate.preferences.setBoolean("NotificationsPermissionDelegate.prompted", true)

                    val applicationContext = application.applicationContext
                    // This main-looper handler serves both the posted task and the result receiver
                    // below.
                    val handler = Handler(Looper.getMainLooper())
                    if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.POST_NOTIFICATIONS")
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The permission is already granted, so no activity is started and the
                        // consumer is handed to a task posted to the main thread.
                        handler.post(com.microsoft.identity.common.java.cache.a_2(consumer, 14))
                    } else {
                        val receiver = PermissionResultReceiver(handler, consumer, 1)
                        // PermissionsActivity receives the permission name and the receiver that
                        // was built around the consumer.
                        applicationContext.startActivity(
                            Intent(applicationContext, PermissionsActivity::class.java)
                                .setFlags(805306368)
                                .setPackage(UAirship.c())
                                .putExtra("PERMISSION_EXTRA", "android.permission.POST_NOTIFICATIONS")
                                .putExtra("RESULT_RECEIVER_EXTRA", receiver)
                        )
                    }
                }
            }
        })
    }
}
