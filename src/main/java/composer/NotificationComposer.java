package composer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import ids.NotificationIds;
import push.PushHolder;

/**
 * Builds system notifications; the mode picks the kind.
 * 2: a push or beacon shown while the app is in the background. Tapping it opens the main
 * activity with the holder, which then shows the push in the app.
 */
public final class NotificationComposer {
    public static final String DEFAULT_CHANNEL = "com.urbanairship.default";

    public final WhiteLabelApplication application;
    public final int mode;

    public NotificationComposer(WhiteLabelApplication application, int mode) {
        this.application = application;
        this.mode = mode;
    }

    /**
     * A null channel uses the default one, created on first use from API 26. An expanded holder
     * shows its whole text.
     */
    public static Notification compose(NotificationComposer composer, PushHolder holder, String channel) {
        Context context = composer.application;
        String channelId = channel != null ? channel : DEFAULT_CHANNEL;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        Intent intent = new Intent(context, WhiteLabelMainActivity.class);
        intent.putExtra(WhiteLabelMainActivity.EXTRA_PUSH_HOLDER, holder);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationIds.next(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = holder.getTitle() == null || holder.getTitle().isEmpty()
                ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : holder.getTitle();
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(holder.getAlert())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (holder.getExpanded()) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(holder.getAlert()));
        }
        return builder.build();
    }
}
