// Stand-in for the push provider's SDK: where and under which id a push's notification is posted.
package com.urbanairship.push.notifications;

import com.urbanairship.push.PushMessage;

public final class NotificationArguments {

    private final PushMessage message;
    private final String notificationChannelId;
    private final String notificationTag;
    private final int notificationId;

    private NotificationArguments(Builder builder) {
        this.message = builder.message;
        this.notificationChannelId = builder.notificationChannelId;
        this.notificationTag = builder.notificationTag;
        this.notificationId = builder.notificationId;
    }

    public static Builder newBuilder(PushMessage message) {
        return new Builder(message);
    }

    public PushMessage getMessage() {
        return message;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public static final class Builder {
        private final PushMessage message;
        /**
         * The channel id stays null unless it is set in this stub, unlike the Airship SDK, whose
         * builder starts from the SDK's default notification channel.
         */
        private String notificationChannelId;
        private String notificationTag;
        private int notificationId;

        private Builder(PushMessage message) {
            this.message = message;
        }

        public Builder setNotificationChannelId(String channelId) {
            this.notificationChannelId = channelId;
            return this;
        }

        public Builder setNotificationId(String tag, int id) {
            this.notificationTag = tag;
            this.notificationId = id;
            return this;
        }

        public NotificationArguments build() {
            return new NotificationArguments(this);
        }
    }
}
