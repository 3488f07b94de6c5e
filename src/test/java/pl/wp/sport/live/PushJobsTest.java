/*
 * Drives whole flows against the stub content server: a push is delivered and its notification,
 * prefetched article and tap are followed into the screens; the settings switch and support mail;
 * the Rio discipline chooser's search and result; view links into the main screen; and the update
 * check with its dialog. The static helpers receivePush, notificationTitled and
 * forgetUpdateChecker are also called from PushRulesTest. Screens opened through open are torn
 * down by the base class after each test, and the main screens that the link and update tests
 * build directly are destroyed at the end of those tests.
 */
package pl.wp.sport.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import pl.wp.android.gwpupdatechecker.GWPUpdateChecker;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityRioDisciplineChooser;
import pl.wp.sport.activity.ActivitySettings;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.Settings;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.util.notification.NotificationBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of pushes and links, settings, the Rio discipline chooser and the update check, each
 * from its start.
 */
public class PushJobsTest extends LiveTestBase {

    /** Hands a push to the SDK's delivery, as its messaging service does with what the cloud sends. */
    static void receivePush(Bundle push) {
        com.pushwoosh.internal.c.b(app(), push);
    }

    /**
     * Scans every notification the shadow manager has recorded and returns the first whose content
     * title, turned into a string, equals the given title. It returns null when none matches, and
     * the callers' asserts then fail. A notification with no title reads as the string "null".
     */
    static Notification notificationTitled(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        return null;
    }

    /** The checker is kept for the app's life; each test's app gets its own. */
    static void forgetUpdateChecker() throws Exception {
        // The private static singleton field is reached by reflection and set to null, with a null
        // receiver because the field is static, so the next getInstance builds a checker for the
        // current app instead of reusing one from an earlier test.
        java.lang.reflect.Field instance = GWPUpdateChecker.class.getDeclaredField("sGWPUpdateChecker");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void pushPrefetchesWhatItsLinkNamesAndShowsItsActions() throws Exception {
        // The push carries a header that becomes the notification title, a title with HTML markup,
        // a link naming article 1001, and one extra action given as a JSON array.
        Bundle push = new Bundle();
        push.putString("pw_msg", "1"); // what marks a Pushwoosh push
        push.putString("header", "Transfery");
        push.putString("title", "Legia ma <b>nowego</b> napastnika");
        push.putString("l", "http://matchdaily.example/?type=0&id=1001");
        push.putString("my_actions", "[{\"title\":\"Relacja\",\"url\":\"http://matchdaily.example/sport/relacja/1006\"}]");
        receivePush(push);

        Notification notification = notificationTitled("Transfery");
        assertNotNull(notification);
        // The bold tags must be gone from the content text, so only the plain words are compared.
        assertEquals("Legia ma nowego napastnika", shadowOf(notification).getContentText().toString());
        assertEquals(NotificationBuilder.CHANNEL_ID, notification.getChannelId());
        assertEquals("Relacja", notification.actions[0].title.toString());
        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("http://matchdaily.example/sport/relacja/1006", action.getDataString());
        // The stored title must match the stub article before any screen asks for it, which shows
        // that delivering the push fetched and stored the article.
        Got<Material> stored = new Got<>();
        ApplicationSport.getMaterialManager().getMaterial(1001, Material.Type.ARTICLE, stored, false);
        assertEquals("Wisła prowadzi z Cracovią", stored.await().getTitle());

        // tapped: the SDK's handler opens the link, which the main screen takes and opens
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent has to resolve to a declared activity before that activity is built from
        // the class name the intent carries. The intent that activity starts in turn is the link.
        assertNotNull(app().getPackageManager().resolveActivity(tapped, 0));
        Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup();
        Intent link = started();
        // The link has to resolve through the manifest to the main screen and not to any other
        // handler.
        assertEquals(ActivityMain.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, link).setup().get();
        // startedFrom skips any other screens the main screen starts on launch and returns the
        // intent for the article screen.
        Intent article = startedFrom(main, ActivityArticlePush.class);
        assertEquals(1001, article.getLongExtra("KEY_BUNDLE_ARTICLE_ID", 0));
        View page = open(ActivityArticlePush.class, article).findViewById(R.id.layout_activity_article_push_container);
        until(() -> text(page).contains("Wisła prowadzi z Cracovią"));
        // The page must contain one label and not the other, and the whole page text is passed as
        // the failure message.
        assertTrue(text(page), text(page).contains("Ekstraklasa") && !text(page).contains("Wiadomości"));
    }

    @Test
    public void settingsSwitchPushesAndWriteToSupport() {
        ActivitySettings activity = open(ActivitySettings.class, new Intent(app(), ActivitySettings.class));
        CompoundButton push = activity.findViewById(R.id.layout_activity_settings_push_notification_switch);
        // On a fresh install pushes start out enabled.
        assertTrue(push.isChecked());
        // Clearing the services started so far makes the next one taken the one that the switch's
        // click starts.
        shadowOf(app()).clearStartedServices();
        push.performClick();
        assertFalse(Settings.getInstance().isNotificationsEnabled());
        // The setting is checked through Settings and also in the default shared preferences file,
        // whose name is the package name plus _preferences. The fallback is true, so a missing key
        // fails the check.
        assertFalse(activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).getBoolean("KEY_NOTIFICATIONS", true));
        Intent unregister = shadowOf(app()).getNextStartedService();
        assertEquals("com.pushwoosh.gcm.intent.UNREGISTER", unregister.getAction());
        // The unregister intent must resolve to a service declared in the manifest.
        assertNotNull(app().getPackageManager().resolveService(unregister, 0));
        push.performClick();
        // A second click toggles the setting back and starts a register intent.
        assertEquals("com.pushwoosh.gcm.intent.REGISTER", shadowOf(app()).getNextStartedService().getAction());
        assertTrue(Settings.getInstance().isNotificationsEnabled());

        activity.findViewById(R.id.layout_activity_settings_text_mail).performClick();
        // The mail button starts a chooser, and the real send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("pomoc@newsportal.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void chooserFiltersByQueryAndReturnsTheChoice() {
        // a new install: the disciplines bundled with the app
        ActivityRioDisciplineChooser activity = open(ActivityRioDisciplineChooser.class, new Intent(app(), ActivityRioDisciplineChooser.class));
        ListView list = activity.findViewById(R.id.activity_rio_discipline_chooser_list);
        // The list fills asynchronously, so the test waits for a late entry before it checks the
        // first row.
        until(() -> text(list).contains("Wioślarstwo"));
        // The catch-all row heads the unfiltered list.
        assertTrue(text(list).startsWith("Wszystkie dyscypliny"));

        Toolbar toolbar = activity.findViewById(R.id.activity_rio_discipline_chooser_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The query is in upper case while the entry is mixed case, so the filter must ignore
        // case. The catch-all row drops out as well, which leaves exactly one row.
        search.setQuery("PŁYW", false);
        assertEquals("Pływanie\n", text(list));
        // Row 0 of the filtered list is the only match.
        shadowOf(list).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RioDiscipline chosen = shadowOf(activity).getResultIntent().getParcelableExtra("BUNDLE_SELECTED_DISCIPLINE");
        assertEquals(354, chosen.getId());
        // The choice goes back to the caller and is also saved in the Rio manager.
        assertEquals(354, ApplicationSport.getRio2016Manager().getSelectedRioDisciplineId());
    }

    /** The next screen the given one started of that type, skipping others. */
    static Intent startedFrom(Activity activity, Class<?> type) {
        // Takes started intents off the screen's queue until one names the class of the given type
        // or the queue runs out. The skipped intents are used up, and null is returned when
        // nothing matches.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    @Test
    public void viewIntentIntoTheMainScreenOpensWhatItsLinkNames() {
        Uri relation = Uri.parse("http://matchdaily.example/ekstraklasa/relacja/1006/wisla-cracovia");
        // A relation link in a view intent makes the main screen start the live screen, with the
        // relation id taken from the path.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_VIEW, relation)).setup();
        Intent live = startedFrom(main.get(), ActivityLive.class);
        assertEquals(1006, live.getLongExtra("KEY_BUNDLE_LIVE_ID", 0));

        // newIntent hands a second link to the screen that is already running, and it must handle
        // that link just as it handled the launch intent.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://matchdaily.example/?type=0&id=1001")));
        Intent article = startedFrom(main.get(), ActivityArticlePush.class);
        assertEquals(1001, article.getLongExtra("KEY_BUNDLE_ARTICLE_ID", 0));
        ActivityArticlePush opened = open(ActivityArticlePush.class, article);
        View page = opened.findViewById(R.id.layout_activity_article_push_container);
        until(() -> text(page).contains("Wisła prowadzi z Cracovią"));
        // This main screen was built directly and not through open, so the test tears it down
        // here.
        main.pause().stop().destroy();
    }

    @Test
    public void updateCheckOfTheMainScreenAsksTheServerAndItsDialogOpensTheStore() throws Exception {
        // The version record now names a newer build and version than the installed one, so the
        // check has an update to offer.
        post("version/?bundle_id=pl.wp.sport&platform=android", "{\"platform\":\"android\",\"application_name\":\"Sport\",\"store_url\":\"{{base}}/store\","
                + "\"bundle_id\":\"pl.wp.sport\",\"last_published_build\":2,\"last_published_version\":\"1.1\"}");
        // The checker is reset first so the main screen's check runs with a new checker.
        forgetUpdateChecker();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, new Intent(app(), ActivityMain.class)).setup();
        // The check runs asynchronously, so the test waits until a dialog exists.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message ends with the app name and the new version.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Sport 1.1"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click start the store screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        // Other intents started by the main screen are skipped until the first view intent.
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(main.get()).getNextStartedActivity();
        }
        // The expected store link uses the market scheme with the app id, which is a different
        // string from the store_url the server returned.
        assertEquals("market://details?id=pl.wp.sport", store.getDataString());
        main.pause().stop().destroy();
    }
}
