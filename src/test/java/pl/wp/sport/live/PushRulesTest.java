/*
 * Checks the rules behind links, pushes and the update check one call at a time rather than
 * through whole screens. It covers how DeepLinkParser maps a link to a type and id, which screen
 * it starts for each link, that each kind of push stores its content for later reads, and when the
 * update dialog shows. It reuses PushJobsTest's static helpers to deliver pushes, find
 * notifications and reset the update checker.
 */
package pl.wp.sport.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import pl.wp.android.gwpupdatechecker.GWPUpdateChecker;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.util.helpers.DeepLinkParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of links, pushes and the update check.
 */
public class PushRulesTest extends LiveTestBase {

    /**
     * Reduces a parsed link to the string "TYPE id", or null when the parser names nothing, so
     * that each case below is a single string comparison.
     */
    private static String parsed(String link) {
        DeepLinkParser.DeepLink deepLink = new DeepLinkParser().parse(Uri.parse(link));
        return deepLink == null ? null : deepLink.type + " " + deepLink.id;
    }

    @Test
    public void eachLinkFormNamesItsMaterialAndUnknownLinksNameNothing() {
        // The type code in the query form is the index into this array: code 0 gives ARTICLE and 5
        // gives VIDEO, so type=4&id=15 must parse to "PHOTOARTICLE 15".
        String[] types = {"ARTICLE", "GALLERY", "LIVEBLOG", "LIVE_FOOTBALL", "PHOTOARTICLE", "VIDEO"};
        for (int code = 0; code < types.length; code++) {
            assertEquals(types[code] + " 15", parsed("http://matchdaily.example/?type=" + code + "&id=15"));
        }
        // In the path forms the id is the segment after the section word, such as wideo, galeria
        // or relacja, and the mobile host is accepted too.
        assertEquals("VIDEO 1003", parsed("http://matchdaily.example/pilka-nozna/wideo/1003/rekord"));
        assertEquals("GALLERY 1002", parsed("http://m.matchdaily.example/kibice/zdjecia/galeria/1002"));
        assertEquals("LIVE_FOOTBALL 1006", parsed("http://matchdaily.example/ekstraklasa/relacja/1006/wisla-cracovia"));

        assertNull(parsed("http://matchdaily.example/"));
        assertNull(parsed("http://matchdaily.example/ekstraklasa/tabela"));
        // A type code past the end of the array, a non-numeric id, a path with no id and a
        // non-http scheme each give null.
        assertNull(parsed("http://matchdaily.example/?type=9&id=15"));
        assertNull(parsed("http://matchdaily.example/?type=0&id=abc"));
        assertNull(parsed("http://matchdaily.example/pilka-nozna/wideo/rekord"));
        assertNull(parsed("mailto:pomoc@newsportal.example"));
    }

    @Test
    public void aLinkOpensTheRelationOrTheMaterialOrNothing() {
        // A plain activity is the starting context, so the intents it starts can be read from its
        // shadow.
        Activity home = Robolectric.setupActivity(Activity.class);
        new DeepLinkParser().parse(home, Uri.parse("http://matchdaily.example/ekstraklasa/relacja/1006"));
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLive.class.getName(), live.getComponent().getClassName());
        assertEquals(1006, live.getLongExtra("KEY_BUNDLE_LIVE_ID", 0));

        // Type code 4 goes to the article screen, with PHOTOARTICLE passed as its type extra.
        new DeepLinkParser().parse(home, Uri.parse("http://matchdaily.example/?type=4&id=1004"));
        Intent material = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityArticlePush.class.getName(), material.getComponent().getClassName());
        assertEquals(1004, material.getLongExtra("KEY_BUNDLE_ARTICLE_ID", 0));
        assertEquals(Material.Type.PHOTOARTICLE, material.getSerializableExtra("KEY_BUNDLE_TYPE"));

        new DeepLinkParser().parse(home, Uri.parse("http://matchdaily.example/"));
        // A link that names nothing starts no screen at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Runs a loader with a new Got handler and returns what that handler awaits, so each read
     * below fits in one expression.
     */
    private static <T> T local(Consumer<IDataHandler<T>> loader) {
        Got<T> got = new Got<>();
        loader.accept(got);
        return got.await();
    }

    @Test
    public void eachPushTypePrefetchesItsContent() {
        // There is one link for each kind: an article by query, a video by path, a relation, a
        // live blog by query code 2, and a push with no link, which must still show its
        // notification.
        String[] links = {"http://matchdaily.example/?type=0&id=1001", "http://matchdaily.example/sport/wideo/1003",
                "http://matchdaily.example/ekstraklasa/relacja/1006", "http://matchdaily.example/?type=2&id=1005", null};
        for (int i = 0; i < links.length; i++) {
            Bundle push = new Bundle();
            push.putString("pw_msg", "1");
            push.putString("header", "Push " + i);
            push.putString("title", "Treść");
            push.putString("l", links[i]);
            PushJobsTest.receivePush(push);
            // Each push gets its own header so that its notification can be found by title.
            assertEquals("Treść", shadowOf(PushJobsTest.notificationTitled("Push " + i)).getContentText().toString());
        }
        // Once all the pushes are in, each linked item is read back from its manager and matched
        // against the stub's title.
        Material article = local(h -> ApplicationSport.getMaterialManager().getMaterial(1001, Material.Type.ARTICLE, h, false));
        assertEquals("Wisła prowadzi z Cracovią", article.getTitle());
        Material video = local(h -> ApplicationSport.getMaterialManager().getMaterial(1003, Material.Type.VIDEO, h, false));
        assertEquals("Rekord świata w pływaniu", video.getTitle());
        Live live = local(h -> ApplicationSport.getLiveManager().getLiveRelation(1006, h, false));
        assertEquals("Wisła Kraków - Cracovia", live.getInfo().getName());
        LiveBlog blog = local(h -> ApplicationSport.getLiveManager().getLiveBlog(1005, h, false));
        assertEquals("Transfery na żywo", blog.getInfo().getName());
    }

    /**
     * Runs IDLE sixty times in a row so that pending work can settle before a test asserts that
     * nothing more happened.
     */
    private static void settle() {
        for (int i = 0; i < 60; i++) {
            IDLE.run();
        }
    }

    @Test
    public void updateDialogShowsForANewerVersionOnceADay() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PushJobsTest.forgetUpdateChecker();
        GWPUpdateChecker.getInstance(activity).checkForUpdate(); // the server has 1.0, as installed
        // settle is used here instead of until because the expected outcome is no dialog, and
        // there is no event to wait for.
        settle();
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

        // The server now offers version 1.1.
        post("version/?bundle_id=pl.wp.sport&platform=android", "{\"platform\":\"android\",\"application_name\":\"Sport\","
                + "\"store_url\":\"{{base}}/store\",\"bundle_id\":\"pl.wp.sport\",\"last_published_build\":2,\"last_published_version\":\"1.1\"}");
        GWPUpdateChecker.getInstance(activity).checkForUpdate();
        until(() -> ShadowAlertDialog.getShownDialogs().size() == 1);
        // A second check by the same checker must not show another dialog.
        GWPUpdateChecker.getInstance(activity).checkForUpdate();
        settle();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // the next launches: a newer one shows once more, then not again that day
        post("version/?bundle_id=pl.wp.sport&platform=android", "{\"platform\":\"android\",\"application_name\":\"Sport\","
                + "\"store_url\":\"{{base}}/store\",\"bundle_id\":\"pl.wp.sport\",\"last_published_build\":3,\"last_published_version\":\"1.2\"}");
        // Each pass resets the checker as a fresh launch would. The first pass shows a dialog for
        // 1.2, and the second, on the same day, must not.
        for (int launch = 0; launch < 2; launch++) {
            PushJobsTest.forgetUpdateChecker();
            GWPUpdateChecker.getInstance(activity).checkForUpdate();
            settle();
        }
        // Waits for the second dialog, then settles so that a third dialog, which must not appear,
        // would be caught.
        until(() -> ShadowAlertDialog.getShownDialogs().size() >= 2);
        settle();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }
}
