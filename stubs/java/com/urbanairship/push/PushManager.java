// Stand-in for the push provider's SDK: holds the channel's push token (none until one is set), the
// user-notifications switch and the app's notification provider; receive() is where a push from the
// push service arrives.
package com.urbanairship.push;

import android.app.NotificationManager;
import android.content.Context;

import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

public class PushManager {

    private String pushToken;
    private boolean userNotificationsEnabled;
    private NotificationProvider notificationProvider;

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /** Whether notifications are shown to the user for received pushes. */
    public void setUserNotificationsEnabled(boolean enabled) {
        this.userNotificationsEnabled = enabled;
    }

    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    /** Builds the notification for each received push. */
    public void setNotificationProvider(NotificationProvider notificationProvider) {
        this.notificationProvider = notificationProvider;
    }

    /**
     * A push arriving from the push service: the app's provider builds its notification, which is
     * posted when the provider gives one and user notifications are on.
     */
    public void receive(Context context, PushMessage message) {
        if (notificationProvider == null) {
            return;
        }
        NotificationArguments arguments = notificationProvider.onCreateNotificationArguments(context, message);
        NotificationResult result = notificationProvider.onCreateNotification(context, arguments);
        if (result.getStatus() == NotificationResult.OK && userNotificationsEnabled) {
            context.getSystemService(NotificationManager.class)
                    .notify(arguments.getNotificationTag(), arguments.getNotificationId(), result.getNotification());
            notificationProvider.onNotificationCreated(context, result.getNotification(), arguments);
        }
    }
}
