// Stand-in for the push provider's SDK: builds the notification for a received push.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public interface NotificationProvider {

    NotificationArguments onCreateNotificationArguments(Context context, PushMessage message);

    NotificationResult onCreateNotification(Context context, NotificationArguments arguments);

    void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments);
}
