/*
 * Checks the rules under the live jobs: how each socket action changes a stored relation or blog,
 * how pinning orders blog entries, how volleyball sets and status reach the toolbar, and how
 * notification registrations start, persist and end. Stored results are read back through the live
 * manager with update false by the stored helper. The ids helper turns a feed list into a short
 * string, so order and pinning can be compared in one assertion. The screens are opened through
 * the same intents and socket service as in the job tests.
 */
package pl.wp.sport.live;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.data.websocket.LiveRelationSharedPreferences;
import pl.wp.sport.fragment.live.FragmentLiveRelation;
import pl.wp.sport.views.live.PushNotificationEnablerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the live jobs rest on: each socket action on a relation and a blog, pinning,
 * volleyball sets, status changes, and the live notifications' registration.
 */
public class LiveRulesTest extends LiveTestBase {

    /** What the live manager has stored (what the screens load), once the condition holds. */
    private static <T> T stored(Consumer<IDataHandler<T>> loader, Predicate<T> check) {
        // The found list carries the last delivered value out of the polling lambda.
        List<T> found = new ArrayList<>();
        // Each poll asks the live manager for its stored copy. It idles up to 50 times until the
        // handler delivers, then retries until the first value is non-null and passes the check.
        until(() -> {
            Got<T> got = new Got<>();
            loader.accept(got);
            for (int i = 0; i < 50 && got.data.isEmpty(); i++) {
                IDLE.run();
            }
            found.clear();
            found.addAll(got.data);
            return !found.isEmpty() && found.get(0) != null && check.test(found.get(0));
        });
        return found.get(0);
    }

    private static String ids(List<?> feeds) {
        StringBuilder s = new StringBuilder();
        for (Object f : feeds) {
            // Anything not a Relation is treated as a LiveBlogFeed. Pinned blog entries get a "p"
            // suffix, so "4p 5" means entry 4 pinned, then entry 5.
            s.append(f instanceof Relation ? ((Relation) f).getId() : ((LiveBlogFeed) f).getId())
                    .append(f instanceof LiveBlogFeed && ((LiveBlogFeed) f).isPinned() ? "p" : "").append(' ');
        }
        return s.toString().trim();
    }

    private static List<Relation> sortedById(List<Relation> relations) {
        // Sorts a copy, so the stored order checked separately stays untouched.
        List<Relation> sorted = new ArrayList<>(relations);
        sorted.sort(Comparator.comparingLong(Relation::getId));
        return sorted;
    }

    private ActivityLive openRelation(long id) {
        // The socket service is started before the screen, so the screen can subscribe to its
        // channel.
        startSocketService();
        return open(ActivityLive.class, ActivityLive.getLiveIntent(app(), id));
    }

    @Test
    public void relationActionsAndStatusReachTheStoreAndTheToolbar() throws Exception {
        StringBuilder relations = new StringBuilder(); // a long relation, newest first
        // Ids run from 40 down to 1, all of type 7, so the list starts newest first.
        for (int id = 40; id > 0; id--) {
            relations.append(id < 40 ? "," : "").append("{\"id\":" + id + ",\"time\":\"" + id + "'\",\"val\":\"Akcja " + id + ".\",\"type\":7}");
        }
        post("api/v1/relation/2002", "{\"info\":{\"liveId\":2002,\"date\":" + (System.currentTimeMillis() / 1000 - 3000)
                + ",\"discipline\":\"Piłka nożna\",\"name\":\"Wisła Kraków - Cracovia\",\"status\":\"1\"},\"type\":\"football\","
                + "\"teams\":[{\"name\":\"Wisła Kraków\",\"score\":1},{\"name\":\"Cracovia\",\"score\":0}],\"relations\":[" + relations + "]}");
        // Rounds 0 to 7 delete ids 3 to 10, each round adding 100+round. With 1 and 2 kept, the
        // sorted stored ids must be "1 2 11 ... 40 100 ... 107".
        StringBuilder expected = new StringBuilder("1 2"); // the ids that stay, sorted: the burst deletes 3 to 10
        for (int id = 11; id <= 40; id++) {
            expected.append(' ').append(id);
        }
        ActivityLive activity = openRelation(2002);
        View toolbar = activity.findViewById(R.id.fragment_live_relation_toolbar);
        View button = activity.findViewById(R.id.fragment_live_relation_new_materials_button);
        FragmentLiveRelation relation = (FragmentLiveRelation) activity.getSupportFragmentManager().findFragmentById(R.id.layout_activity_live_container);
        until(() -> text(toolbar).contains("Trwa"));

        // a burst: eight rounds with no waits, the list's cells rebuilt (as each redraw does) and new entries tapped
        // while they arrive; the app parses each message on a thread of its own, so any order gives the same end
        for (int round = 0; round < 8; round++) {
            // Each round sends an add, a modify of entry 2 to a red card, a delete and a finished
            // status. The same modify and status repeat every round.
            String[] messages = {
                    "{\"action\":\"add\",\"data\":{\"id\":" + (100 + round) + ",\"time\":\"46'\",\"val\":\"Wpis " + round + "\",\"type\":7}}",
                    "{\"action\":\"modify\",\"data\":{\"id\":2,\"time\":\"2'\",\"val\":\"Czerwona kartka!\",\"type\":5}}",
                    "{\"action\":\"delete\",\"data\":{\"id\":" + (3 + round) + "}}",
                    "{\"action\":\"status\",\"status\":\"2\"}"};
            for (String message : messages) {
                publish("sfapi_live_2002", message);
            }
            expected.append(' ').append(100 + round);
            // Each redraw idles the main looper, rebuilds the list's cells through getData and
            // taps the button whenever new entries are waiting.
            for (int redraw = 0; redraw < 100; redraw++) {
                shadowOf(Looper.getMainLooper()).idle();
                relation.getData();
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }
        }

        Live live = stored(h -> ApplicationSport.getLiveManager().getLiveRelation(2002, h, false),
                l -> ids(l.getRelations()).endsWith(" 11 2 1") && ids(sortedById(l.getRelations())).equals(expected.toString()));
        // 40 entries remain: 8 deleted and 8 added. With the list ending in "2 1", index 38 is
        // entry 2, carrying the modified text.
        assertEquals("Czerwona kartka!", live.getRelations().get(38).getText());
        until(() -> text(toolbar).contains("Zakończony"));
        // A status that also carries teams updates the toolbar score, and "Trwa" is no longer
        // shown.
        publish("sfapi_live_2002", "{\"action\":\"status\",\"status\":\"2\",\"teams\":[{\"name\":\"Wisła Kraków\",\"score\":3},{\"name\":\"Cracovia\",\"score\":0}]}");
        until(() -> text(toolbar).contains("3 : 0"));
        assertFalse(text(toolbar).contains("Trwa"));
    }

    @Test
    public void anEntryWithNoTypeAndScoresWithNoActionShowAndNotify() {
        // The registration is made before the screen opens, and the notification title is taken
        // from the name registered here.
        LiveRelationSharedPreferences.onLiveRelationRegistered(app(), 1006, "Wisła | Cracovia", System.currentTimeMillis());
        ActivityLive activity = openRelation(1006);
        View toolbar = activity.findViewById(R.id.fragment_live_relation_toolbar);
        View list = activity.findViewById(R.id.fragment_live_relation_xd_list);
        until(() -> text(list).contains("Początek meczu."));

        // An entry with no type is still listed. A message with teams but no action still updates
        // the score.
        publish("sfapi_live_1006", "{\"action\":\"add\",\"data\":{\"id\":8,\"time\":\"60'\",\"val\":\"Rzut wolny.\"}}");
        publish("sfapi_live_1006", "{\"teams\":[{\"name\":\"Wisła Kraków\",\"score\":2},{\"name\":\"Cracovia\",\"score\":1}]}");
        until(() -> text(toolbar).contains("2 : 1"));
        View button = activity.findViewById(R.id.fragment_live_relation_new_materials_button);
        until(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        until(() -> text(list).contains("Rzut wolny."));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).getNotification(1006) != null);
        assertEquals("Wisła | Cracovia", shadowOf(shadowOf(manager).getNotification(1006)).getContentTitle().toString());
        assertTrue(LiveRelationSharedPreferences.isLiveRegistered(app(), 1006));
    }

    @Test
    public void aRelationOrBlogThatDidNotLoadTakesNoStatusAndSharesNothing() {
        // The relation is missing, so the screen shows its empty text. A finished status for that
        // id must not close the screen.
        ActivityLive activity = openRelation(3003); // no such relation on the server
        View list = activity.findViewById(R.id.fragment_live_relation_xd_list);
        until(() -> text(list).contains("Brak wpisów w relacji"));
        publish("sfapi_live_3003", "{\"action\":\"status\",\"status\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        ActivityArticlePush blog = open(ActivityArticlePush.class,
                ActivityArticlePush.createIntent(app(), 0, 3004, Material.Type.LIVEBLOG, null)); // nor such a blog
        View root = blog.findViewById(R.id.layout_activity_article_push_container);
        until(() -> text(root).contains("Brak wpisów w relacji na żywo"));
        // Share is handled on the empty blog, since the menu click reports true, but it starts no
        // activity.
        assertTrue(shadowOf(blog).clickMenuItem(R.id.action_share));
        assertNull(shadowOf(blog).getNextStartedActivity());
    }

    @Test
    public void blogActionsKeepOnePinnedEntryOnTop() {
        startSocketService();
        ActivityArticlePush activity = open(ActivityArticlePush.class,
                ActivityArticlePush.createIntent(app(), 0, 1005, Material.Type.LIVEBLOG, null));
        View root = activity.findViewById(R.id.layout_activity_article_push_container);
        until(() -> text(root).contains("Witamy w relacji."));

        long now = System.currentTimeMillis() / 1000;
        // Entry 4 is pinned. Entry 2 is modified with a created time an hour ago, entry 1 is
        // deleted, and entry 5 is added now.
        publish("sfapi_liveblog_1005", "{\"action\":\"add\",\"data\":{\"id\":4,\"type\":3,\"created\":" + now + ",\"value\":\"<p>Pilne!</p>\",\"pinned\":true}}");
        publish("sfapi_liveblog_1005", "{\"action\":\"modify\",\"data\":{\"id\":2,\"type\":1,\"created\":" + (now - 3600) + ",\"value\":\"<p>Zmienione.</p>\"}}");
        publish("sfapi_liveblog_1005", "{\"action\":\"delete\",\"data\":{\"id\":1}}");
        publish("sfapi_liveblog_1005", "{\"action\":\"add\",\"data\":{\"id\":5,\"type\":1,\"created\":" + now + ",\"value\":\"<p>Najnowszy.</p>\"}}");

        LiveBlog blog = stored(h -> ApplicationSport.getLiveManager().getLiveBlog(1005, h, false),
                b -> ids(b.getFeedList()).equals("4p 5 3 2"));
        assertEquals("<p>Zmienione.</p>", blog.getFeedList().get(3).getText());

        View button = activity.findViewById(R.id.fragment_live_blog_new_materials_button);
        until(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        until(() -> text(root).contains("Najnowszy."));
        String shown = text(root);
        // On screen, the pinned entry is above the newest one, and the "Początek okna" text is
        // gone after the delete.
        assertTrue(shown, shown.indexOf("Pilne!") < shown.indexOf("Najnowszy.") && !shown.contains("Początek okna"));
    }

    @Test
    public void volleyballShowsItsSetsAndStatusChanges() throws Exception {
        post("api/v1/relation/2001", "{\"info\":{\"liveId\":2001,\"date\":" + (System.currentTimeMillis() / 1000 - 600)
                + ",\"discipline\":\"Siatkówka\",\"name\":\"Polska - USA\",\"status\":\"1\"},\"type\":\"volleyball\","
                + "\"score\":{\"t1_score\":1,\"t2_score\":1},\"teams\":[{\"name\":\"Polska\",\"score\":1},{\"name\":\"USA\",\"score\":1}],"
                + "\"partScores\":[{\"partId\":1,\"score\":\"25:20\"},{\"partId\":2,\"score\":\"18:25\"}],"
                + "\"relations\":[{\"id\":1,\"time\":\"\",\"val\":\"Zaczynamy.\",\"type\":7}]}");
        ActivityLive activity = openRelation(2001);
        View toolbar = activity.findViewById(R.id.fragment_live_relation_toolbar);
        // The toolbar shows the latest part score under its set number. Set 3 stays hidden while
        // only two sets exist, and set 2 has the red background.
        until(() -> text(toolbar).contains("2. set\n18:25"));
        assertEquals(View.GONE, toolbar.findViewById(R.id.set3).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.live_red),
                ((ColorDrawable) toolbar.findViewById(R.id.set2).getBackground()).getColor());

        publish("sfapi_live_2001", "{\"action\":\"status\",\"status\":\"3\",\"partScores\":[{\"partId\":1,\"score\":\"25:20\"},"
                + "{\"partId\":2,\"score\":\"18:25\"},{\"partId\":3,\"score\":\"3:1\"}]}");
        // A status "3" message carrying a third part moves the toolbar to set 3. The status text
        // still reads "Trwa", and set 2 loses its red background.
        until(() -> text(toolbar).contains("3. set\n3:1"));
        assertTrue(text(toolbar).contains("Trwa"));
        assertEquals(activity.getResources().getColor(R.color.live_black_transparent),
                ((ColorDrawable) toolbar.findViewById(R.id.set2).getBackground()).getColor());
    }

    @Test
    public void notificationsAreRestoredWithTheServiceAndEndWithTheSwitchOrInTime() {
        long now = System.currentTimeMillis();
        // 1006 is registered now and 1008 six hours ago. The service restores both registrations
        // when it starts.
        LiveRelationSharedPreferences.onLiveRelationRegistered(app(), 1006, "Wisła - Cracovia", now);
        LiveRelationSharedPreferences.onLiveRelationRegistered(app(), 1008, "Zakopane", now - 6 * 3600 * 1000);
        startSocketService();
        publish("sfapi_live_1006", "{\"action\":\"add\",\"data\":{\"id\":7,\"time\":\"50'\",\"val\":\"Gol!\",\"type\":3}}");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).getNotification(1006) != null);
        assertEquals("Wisła - Cracovia", shadowOf(shadowOf(manager).getNotification(1006)).getContentTitle().toString());

        // a stopped service closes its sockets; the next one opens one again
        services.remove(0).onDestroy();
        // publish returning 0 shows that no client is left on the channel once the service is
        // destroyed.
        until(() -> server.publish("sfapi_live_1006", "{}") == 0);
        startSocketService();

        // half an hour on, the relation that began six hours ago is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // After idling the main looper for 30 minutes, the registration made six hours ago is
        // removed and the recent one is kept.
        until(() -> !LiveRelationSharedPreferences.isLiveRegistered(app(), 1008));
        assertTrue(LiveRelationSharedPreferences.isLiveRegistered(app(), 1006));

        // the screen's switch shows the registration and turns it off
        ActivityLive activity = open(ActivityLive.class, ActivityLive.getLiveIntent(app(), 1006));
        PushNotificationEnablerView enabler = activity.findViewById(R.id.fragment_live_relation_notification_enabler);
        until(() -> enabler.getVisibility() == View.VISIBLE);
        // Opening the screen for a registered relation shows the switch as on. A click turns the
        // registration off.
        assertTrue(text(enabler).contains("włączone"));
        enabler.performClick();
        until(() -> !LiveRelationSharedPreferences.isLiveRegistered(app(), 1006));
    }
}
