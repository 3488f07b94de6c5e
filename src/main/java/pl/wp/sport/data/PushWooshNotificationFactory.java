/*
 * Acts as the Pushwoosh library's builder for the app's notifications. For each push,
 * onGenerateNotification first parses the deep link in the push extras. For the content types it
 * knows, it synchronously fetches that content through the app's material or live managers. Only
 * then does it build the notification, with title and text from the push header and message and
 * one button per action listed in the extras. Sound, vibration and cancel behaviour come from
 * helpers inherited from the base factory.
 */
package pl.wp.sport.data;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.pushwoosh.PushManager;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.util.helpers.DeepLinkParser;
import pl.wp.sport.util.notification.NotificationBuilder;

public class PushWooshNotificationFactory extends AbsNotificationFactory {
    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    /**
     * Makes this factory build the app's pushes, and registers for pushes or unregisters as the
     * settings say. Run once at start.
     */
    public static void register(Context context) {
        // Each call installs a new factory. Registration then follows the stored notifications
        // flag, which defaults to on.
        PushManager manager = PushManager.getInstance(context);
        manager.setNotificationFactory(new PushWooshNotificationFactory());
        if (Settings.getInstance().isNotificationsEnabled()) {
            manager.registerForPushNotifications();
        } else {
            manager.unregisterForPushNotifications();
        }
    }

    @Override
    public void onPushReceived(PushData data) {
    }

    @Override
    public void onPushHandle(Activity activity) {
    }

    @Override
    public Notification onGenerateNotification(PushData data) {

        mLog.d("[notifications] onGenerateNotification");

        // The fetch blocks until it finishes, so the notification is built only afterwards. Every
        // early return inside it still lets the notification be built.
        downloadMaterialData(data);

        mLog.d("[notifications] create notification");
        return createNotification(data);

    }

    private void downloadMaterialData(PushData data) {
        // Each missing piece ends the download quietly: no context, no extras, no "l" extra
        // holding the link, or a link the parser cannot turn into a typed id.
        if (getContext() == null) {
            return;
        }

        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        String deeplink = extras.getString("l");

        mLog.d("[notifications] deeplink: " + deeplink);

        if (deeplink == null) {
            return;
        }

        DeepLinkParser.DeepLink deepLink = new DeepLinkParser().parse(Uri.parse(deeplink));
        if (deepLink == null) {
            return;
        }

        // Video, article, gallery and photo-article links load a material by id and type. Live
        // blog links load a blog, and football and ski-jump links load a live relation. Other
        // types download nothing.
        switch (deepLink.type) {
            case VIDEO:
            case ARTICLE:
            case GALLERY:
            case PHOTOARTICLE:
                mLog.d("[notifications] downloading material: " + deepLink.id);
                ApplicationSport.getMaterialManager().getMaterialForPushSync(deepLink.id, deepLink.type);
                break;
            case LIVEBLOG:
                mLog.d("[notifications] downloading live blog: " + deepLink.id);
                ApplicationSport.getLiveManager().getLiveBlogForPushSync(deepLink.id);
                break;
            case LIVE_FOOTBALL:
            case LIVE_SKIJUMP:
                mLog.d("[notifications] downloading live relation: " + deepLink.id);
                ApplicationSport.getLiveManager().getLiveRelationForPushSync(deepLink.id);
                break;
            default:
                break;
        }
    }

    private Notification createNotification(PushData data) {
        // The channel is created before the builder uses its id, since newer Android versions do
        // not show a notification posted to a channel that does not exist.
        NotificationBuilder.createChannel(getContext());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), NotificationBuilder.CHANNEL_ID);

        notificationBuilder.setContentTitle(getContentFromHtml(data.getHeader()));
        notificationBuilder.setContentText(getContentFromHtml(data.getMessage()));

        notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_a5 : R.drawable.ic_notification);
        Bitmap bm = ((BitmapDrawable) ResourcesCompat.getDrawable(getContext().getResources(), R.mipmap.ic_launcher, null)).getBitmap();
        notificationBuilder.setLargeIcon(bm);

        addRemoteActions(notificationBuilder, data);

        Notification notification = notificationBuilder.build();
        // Sound, vibration and cancel are applied to the built Notification object, so they must
        // come after build().
        addSound(notification, data.getSound());
        addVibration(notification, data.getVibration());
        addCancel(notification);

        return notification;
    }

    private void addRemoteActions(NotificationCompat.Builder notificationBuilder, PushData data) {
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        // "my_actions" must hold a JSON array of objects, each with a "title" and a "url". Each
        // object becomes a button that opens its url with an ACTION_VIEW intent.
        String myactions = extras.getString("my_actions");
        if (myactions != null) {
            try {
                JSONArray array = new JSONArray(myactions);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonaction = array.getJSONObject(i);
                    String title = jsonaction.getString("title");
                    String url = jsonaction.getString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Every button uses request code 0, so their PendingIntents stay distinct only
                    // because their intents differ by url. Two buttons with the same url resolve
                    // to one PendingIntent.
                    PendingIntent replyPendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationCompat.Action action = new NotificationCompat.Action(0, title, replyPendingIntent);
                    notificationBuilder.addAction(action);
                }
            } catch (JSONException e) {
                // A malformed array, or an entry missing a field, stops the loop at that point.
                // Buttons added before it stay on the notification.
                e.printStackTrace();
            }
        }
    }
}
