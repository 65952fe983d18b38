// Stand-in for the push provider's SDK: the outcome of building a push's notification.
package com.urbanairship.push.notifications;

import android.app.Notification;

public final class NotificationResult {

    public static final int OK = 0;
    public static final int RETRY = 1;
    public static final int CANCEL = 2;

    private final Notification notification;
    private final int status;

    private NotificationResult(Notification notification, int status) {
        this.notification = notification;
        this.status = status;
    }

    /** A notification to post. */
    public static NotificationResult notification(Notification notification) {
        return new NotificationResult(notification, OK);
    }

    /** Nothing is posted for this push. */
    public static NotificationResult cancel() {
        return new NotificationResult(null, CANCEL);
    }

    public Notification getNotification() {
        return notification;
    }

    public int getStatus() {
        return status;
    }
}
