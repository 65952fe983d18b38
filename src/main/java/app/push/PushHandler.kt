/*
 * Routes each incoming push message and, in another role, fits a loyalty trail map's camera once
 * the map has loaded; the constructor used sets kind and decides what primary and secondary hold,
 * and each method casts them back to those types, so a method from the other role fails with a
 * ClassCastException. As a notification provider, onCreateNotificationArguments first picks the
 * channel and id, then onCreateNotification parses the bundle into a PushHolder and takes one of
 * three paths. A known action is processed as an offer, a push that arrives while the app is not
 * resumed becomes a composed notification, and otherwise the holder is shown as an in-app dialog.
 * Only the composed path returns a notification, so only that path leads to onNotificationCreated.
 */
package app.push

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import app.optin.ui.LoyaltyTrailMapCallback
import com.google.android.gms.maps.GoogleMap
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationProvider
import com.urbanairship.push.notifications.NotificationResult
import composer.NotificationComposer
import dialogs.PushDialogRunnable
import ids.NotificationIds
import logging.Log2
import push.OfferPushProcessor
import push.PushAction
import push.PushHolder
import push.PushSource
import java.lang.ref.Reference
import java.util.Locale

/**
 * Holder whose [kind] selects the role; [primary] / [secondary] hold that role's state.
 * 23: the push provider's notification provider for the application.
 * 5: map-loaded callback of the loyalty trail map: fits the camera to the scheme's sites.
 */
class PushHandler : GoogleMap.OnMapLoadedCallback, NotificationProvider {
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    /**
     * Both fields hold the application: onCreateNotification reads its lifecycle through primary
     * and its SDK, activity and badge state through secondary.
     */
    constructor(application: WhiteLabelApplication) {
        kind = 23
        primary = application
        secondary = application
    }

    /**
     * onMapLoaded reads the callback's mapView from secondary and the map from primary.
     */
    constructor(callback: LoyaltyTrailMapCallback, map: GoogleMap) {
        kind = 5
        secondary = callback
        primary = map
    }

    override fun onNotificationCreated(
        context: Context,
        notification: Notification,
        notificationArguments: NotificationArguments
    ) {
        Log2.logger.debug("Created notification: %s", notification)
    }

    override fun onCreateNotification(
        context: Context,
        notificationArguments: NotificationArguments
    ): NotificationResult {
        // RESUMED is the highest lifecycle state, so this is true only while the application is
        // exactly resumed, which chooses the dialog path over the notification path.
        val isResumed =
            (primary as WhiteLabelApplication).lifecycle.currentState >= Lifecycle.State.RESUMED
        val holderOwner = secondary as WhiteLabelApplication
        val message: PushMessage = notificationArguments.message
        val data = message.pushBundle
        Log2.logger.debug("push actions payload: %s", data.getString("com.urbanairship.interactive_actions"))
        Log2.logger.debug("push alert: %s", message.alert)
        Log2.logger.debug("push public notif: %s", data.getString("com.urbanairship.public_notification"))
        Log2.logger.debug("push style: %s", data.getString("com.urbanairship.style"))
        Log2.logger.debug("push summary: %s", data.getString("com.urbanairship.summary"))
        Log2.logger.debug("push bundle: %s", message.pushBundle)
        Log2.logger.debug("push bundle action: %s", message.pushBundle.getString("action"))
        Log2.logger.debug("push bundle screen: %s", message.pushBundle.getString("screen"))
        val alert = message.alert
        val bundle = message.pushBundle
        val action = bundle.getString("action")
        var screen = bundle.getString("screen")
        val resource = bundle.getString("resource")
        val title = bundle.getString("title")
        val screenTitle = bundle.getString("screenTitle")
        // A missing "post" defaults to "false", and toBoolean is true only for "true" in any case,
        // so "yes" or "1" yields false.
        val post = bundle.getString("post", "false")
        val isPost = post?.toBoolean() ?: false
        val pointsTotal = bundle.getString("pointsTotal")
        // toIntOrNull turns "12" into 12 but a missing or non-numeric value such as "abc" into
        // null, so a bad number never throws here.
        val points = pointsTotal?.toIntOrNull()
        val siteKey = bundle.getString("siteKey")
        val badgeCountText = bundle.getString("badgeCount")
        val badgeCount = badgeCountText?.toIntOrNull()
        val safeTitle = title ?: ""
        val safeResource = resource ?: ""
        // Locale.ROOT keeps lowercasing the same on every device, so "Offers" becomes "offers"
        // even under a Turkish locale.
        if (screen != null) {
            screen = screen.lowercase(Locale.ROOT)
        }
        val style = data.getString("com.urbanairship.style")
        val payload = if (style != null) {
            // A style that does not parse is left out, as if there were none.
            runCatching { ObjectMapperHolder.mapper.readValue(style, PushStylePayload::class.java) }.getOrNull()
        } else {
            null
        }
        val holder = PushHolder(
            screen, action, safeTitle, screenTitle, safeResource, alert, badgeCount, points, siteKey,
            isPost, false, PushSource.PUSH_MESSAGE, payload
        )
        Log2.logger.debug("push holder: %s", holder)

        // Matches the action against enum names ignoring case, so "new_offer" finds NEW_OFFER if
        // that constant exists; an unknown or missing action leaves pushAction null and falls
        // through to the display paths.
        var pushAction: PushAction? = null
        if (action != null) {
            for (candidate in PushAction.values()) {
                if (candidate.name.equals(action, ignoreCase = true)) {
                    pushAction = candidate
                    break
                }
            }
        }

        val application = holderOwner
        var notification: Notification? = null
        if (pushAction != null) {
            Log2.logger.debug("Handling new offer now")
            // Any exception from processing or badge updating is only logged; the method still
            // goes on to return a cancel result.
            try {
                Log2.logger.debug("Passing to sdk for handling...")
                OfferPushProcessor(
                    application,
                    com.vallera.branovan.android.sdk.model.PushMessage.get(message),
                    pushAction
                ).process()
                // The badge is adjusted only when the SDK has a consumer and the bundle carried a
                // parseable badgeCount.
                if (application.sdk.consumer != null) {
                    val count = holder.badgeCount
                    if (count != null) {
                        Log2.logger.debug(
                            "New offer prefs and badge updated successfully: %s",
                            application.adjustUnreadCount(count)
                        )
                    }
                }
            } catch (e: Exception) {
                Log2.logger.error(e, "Could not handle new offer event, exception")
            }
        } else if (!isResumed) {
            val composer = NotificationComposer(application, 2)
            val channel = data.getString("com.urbanairship.notification_channel")
            val stylePayload = holder.stylePayload
            notification = NotificationComposer.compose(
                composer,
                if ("big_picture" == stylePayload?.type) holder.copy(expanded = true) else holder.copy(expanded = false),
                channel
            )
        } else {
            // Resumed: the dialog is posted to the live activity's UI thread, or the main activity
            // is started with the holder as an extra when no activity is held.
            Log2.logger.debug("isRunning() launching activity and showing dialog")
            val dialogHolder = holder.copy(expanded = true)
            val reference: Reference<*>? = application.currentActivity
            // The reference itself may be null, or its activity may already be cleared, and either
            // case takes the startActivity branch.
            val activity = reference?.get() as WhiteLabelMainActivity?
            if (activity != null) {
                activity.runOnUiThread(PushDialogRunnable(activity, dialogHolder, 1))
            } else {
                val intent = Intent(application, WhiteLabelMainActivity::class.java)
                intent.putExtra(WhiteLabelMainActivity.EXTRA_PUSH_HOLDER, dialogHolder)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivity(intent)
            }
        }
        // Only the not-resumed path sets notification, so offers and dialogs end in cancel and the
        // provider posts nothing for them.
        return if (notification != null) {
            NotificationResult.notification(notification)
        } else {
            NotificationResult.cancel()
        }
    }

    override fun onMapLoaded() {
        LoyaltyTrailMapView.moveCameraToSites((secondary as LoyaltyTrailMapCallback).mapView, primary as GoogleMap)
    }

    override fun onCreateNotificationArguments(
        context: Context,
        pushMessage: PushMessage
    ): NotificationArguments {
        val builder = NotificationArguments.newBuilder(pushMessage)
        val data = pushMessage.pushBundle
        val channel = data.getString("com.urbanairship.notification_channel")
        // A push without a channel falls back to "com.urbanairship.default".
        builder.setNotificationChannelId(channel ?: "com.urbanairship.default")
        val tag = data.getString("com.urbanairship.notification_tag")
        // A missing tag is passed as null; the numeric id comes from NotificationIds.next() on
        // every call.
        val id = NotificationIds.next()
        builder.setNotificationId(tag, id)
        return builder.build()
    }

}
