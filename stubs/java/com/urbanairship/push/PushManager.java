// Stand-in for the push provider's SDK: holds the channel's push token (none until one is set), the
// user-notifications switch and the app's notification provider.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationProvider;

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
}
