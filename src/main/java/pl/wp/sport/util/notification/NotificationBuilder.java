package pl.wp.sport.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import pl.wp.sport.R;

/**
 * Builds the app's own notifications (match alarms, live relation events) from a title, a text and
 * the intent a tap opens. The notification cancels itself when tapped.
 */
public class NotificationBuilder {

    public static final String CHANNEL_ID = "sport_live";

    public interface NotificationContent {
        Context getContext();

        String getTitle();

        String getText();

        PendingIntent getIntent();
    }

    /**
     * From Oreo a notification without a registered channel is not shown, so each notification of
     * the app, pushes included, is built on this channel.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.STR_NOTIFICATION_CHANNEL), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static Notification build(NotificationContent content) {
        Context context = content.getContext();
        createChannel(context);
        String text = content.getText();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                // From Lollipop small icons are drawn from their alpha channel only.
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_a5 : R.drawable.ic_notification)
                .setContentTitle(content.getTitle())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(content.getIntent())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        return builder.build();
    }
}
