package pl.wp.sport.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.service.IntentServiceAlarms;
import pl.wp.sport.util.notification.NotificationBuilder;

/**
 * Fired by the AlarmManager at the start of a match that has an alarm: posts the "match starts"
 * notification, which opens the live relation, the web page or the live blog as the alarm's type says.
 * After a reboot, which clears the AlarmManager, it has IntentServiceAlarms schedule the stored
 * alarms again.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, IntentServiceAlarms.class));
            return;
        }
        final AlarmLive alarm = AlarmLive.createFromExtras(intent);
        Notification notification = NotificationBuilder.build(new NotificationBuilder.NotificationContent() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getTitle() {
                return alarm.title;
            }

            @Override
            public String getText() {
                return context.getString(R.string.STR_ALARM_MATCH_STARTS);
            }

            @Override
            public PendingIntent getIntent() {
                Intent target = getTargetIntent(context, alarm);
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(context, (int) alarm.eventId, target,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        });
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per match.
        manager.notify((int) alarm.eventId, notification);
    }

    private static Intent getTargetIntent(Context context, AlarmLive alarm) {
        switch (alarm.type) {
            case RELATION:
                return ActivityLive.getLiveIntent(context, alarm.liveId);
            case LIVEBLOG:
                return ActivityArticlePush.createIntent(context, 0, alarm.liveId, Material.Type.LIVEBLOG, alarm.url);
            default:
                return ActivityWebView.createIntent(context, alarm.url, alarm.color);
        }
    }
}
