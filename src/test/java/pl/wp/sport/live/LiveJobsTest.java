/*
 * Follows the live jobs from the intents the app builds through to the screen, the socket channels
 * and the notifications. Each test starts the socket service, opens ActivityLive or
 * ActivityArticlePush, and waits until the first data is rendered. It then publishes JSON on the
 * channel for that live id and waits for the view or notification that message should produce.
 * Waits poll with until, because loading and socket handling finish asynchronously.
 */
package pl.wp.sport.live;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.websocket.LiveRelationSharedPreferences;
import pl.wp.sport.views.live.PushNotificationEnablerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live jobs from the intents the app builds: the relation screen, the live blog, live updates
 * over the server's socket channels and the live notifications.
 */
public class LiveJobsTest extends LiveTestBase {

    @Test
    public void relationShowsTheMatchAndTakesUpdatesFromItsChannel() {
        startSocketService();
        Activity host = Robolectric.setupActivity(Activity.class);
        // The intent comes from ActivityLive.start on a host activity and is captured from its
        // started activities, so the test opens exactly what the app would launch.
        ActivityLive.start(host, 1006, 0xFF1565C0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityLive activity = open(ActivityLive.class, intent);
        View root = activity.findViewById(R.id.layout_activity_live_container);

        // Waits for the last expected entry of the relation, which only shows once loading has
        // finished.
        until(() -> text(root).contains("Żółta kartka dla obrońcy Cracovii."));
        String shown = text(root);
        assertTrue(shown, shown.contains("Wisła Kraków") && shown.contains("1 : 0") && shown.contains("Trwa"));
        assertTrue(shown, shown.contains("Wisła prowadzi z Cracovią") && shown.contains("Świetny mecz!"));

        // An add that also carries teams updates the score at once. The new entry waits behind the
        // new-entries button until it is tapped.
        publish("sfapi_live_1006", "{\"action\":\"add\",\"data\":{\"id\":5,\"time\":\"40'\",\"val\":\"Cracovia wyrównuje!\",\"type\":3},"
                + "\"teams\":[{\"name\":\"Wisła Kraków\",\"score\":1},{\"name\":\"Cracovia\",\"score\":1}]}");
        View button = activity.findViewById(R.id.fragment_live_relation_new_materials_button);
        until(() -> button.getVisibility() == View.VISIBLE && text(button).contains("1 nowy wpis"));
        assertTrue(text(root).contains("1 : 1"));
        // Type 3 parses as GOAL, and the goal triggers a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        button.performClick();
        until(() -> text(root).contains("Cracovia wyrównuje!"));
    }

    @Test
    public void liveBlogFromAPushLinkTakesUpdatesFromItsChannel() {
        startSocketService();
        Intent intent = ActivityArticlePush.createIntent(app(), 0, 1005, Material.Type.LIVEBLOG, null);
        ActivityArticlePush activity = open(ActivityArticlePush.class, intent);
        View root = activity.findViewById(R.id.layout_activity_article_push_container);

        // The blog opened from a push link loads from the server before any socket message
        // arrives.
        until(() -> text(root).contains("Początek okna transferowego."));
        assertTrue(text(root).contains("Transfery na żywo"));

        publish("sfapi_liveblog_1005", "{\"action\":\"add\",\"data\":{\"id\":4,\"type\":1,\"created\":1700000000,\"value\":\"<p>Legia potwierdza transfer.</p>\"}}");
        View button = activity.findViewById(R.id.fragment_live_blog_new_materials_button);
        until(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        until(() -> text(root).contains("Legia potwierdza transfer."));
    }

    @Test
    public void notifyMeSwitchPostsImportantEventsUntilTheMatchEnds() {
        startSocketService();
        ActivityLive activity = open(ActivityLive.class, ActivityLive.getLiveIntent(app(), 1006));
        PushNotificationEnablerView enabler = activity.findViewById(R.id.fragment_live_relation_notification_enabler);
        until(() -> enabler.getVisibility() == View.VISIBLE);
        enabler.performClick();
        until(() -> LiveRelationSharedPreferences.isLiveRegistered(app(), 1006));
        // the screen and the notifier listen on one socket
        int[] clients = new int[1];
        until(() -> (clients[0] = server.publish("sfapi_live_1006", "{\"action\":\"modify\",\"data\":{\"id\":3,\"time\":\"25'\","
                + "\"val\":\"Gol! Wisła prowadzi.\",\"type\":3,\"subtype\":\"G\",\"backlight\":1}}")) > 0);
        assertEquals(1, clients[0]);
        // The screen closes, but the notifier stays subscribed to the channel and handles the next
        // messages.
        activity.finish();

        publish("sfapi_live_1006", "{\"action\":\"status\",\"status\":\"3\",\"teams\":[{\"name\":\"Wisła Kraków\",\"score\":2},{\"name\":\"Cracovia\",\"score\":1}]}");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).getNotification(1006) != null);
        Notification notification = shadowOf(manager).getNotification(1006);
        assertEquals("Wynik meczu uległ zmianie: Wisła Kraków 2 : 1 Cracovia", shadowOf(notification).getContentText().toString());
        // The notification's pending intent holds more than one intent. The second opens
        // ActivityLive for live id 1006.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(ActivityLive.class.getName(), opens.getComponent().getClassName());
        assertEquals(1006, opens.getLongExtra("KEY_BUNDLE_LIVE_ID", 0));

        // Clearing the notifications lets the next wait see only the notification caused by the
        // end-of-match status.
        manager.cancelAll();
        publish("sfapi_live_1006", "{\"action\":\"status\",\"status\":\"2\"}");
        until(() -> shadowOf(manager).getNotification(1006) != null);
        assertEquals("Mecz zakończony", shadowOf(shadowOf(manager).getNotification(1006)).getContentText().toString());
        // A final status "2" both posts "Mecz zakończony" and ends the registration for 1006.
        until(() -> !LiveRelationSharedPreferences.isLiveRegistered(app(), 1006));
    }
}
