/*
 * Runs the results side of the app against the stub server, one screen flow per test. The flows
 * are the league list and opening a league from it, a league's schedule pager and table, the TV
 * programme and its event variant, and a match alarm from dialog to notification to removal,
 * including the dialog coming back after recreation. Screens start from the intents the app itself
 * builds, and inherited helpers find fragments, their cells and the views those cells render.
 * ekstraklasa waits for the schedule to show its two active matches, and the alarm helpers depend
 * on that wait having finished.
 */
package pl.wp.sport.results;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityAllResultsAndSchedule;
import pl.wp.sport.activity.ActivityScheduleAndTable;
import pl.wp.sport.activity.ActivityTvToday;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.broadcast.AlarmBroadcastReceiver;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.FootballResultCell;
import pl.wp.sport.cells.MatchResultCategoryCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.TvProgrammeCell;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.fragment.FragmentDialogRemoveAlert;
import pl.wp.sport.fragment.FragmentDialogSetAlert;
import pl.wp.sport.fragment.FragmentListResultsCategories;
import pl.wp.sport.fragment.FragmentTvToday;
import pl.wp.sport.fragment.schedule.FragmentSchedule;
import pl.wp.sport.fragment.schedule.FragmentSchedulePager;
import pl.wp.sport.fragment.table.FragmentTableFootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job, each from the intent the app builds.
 */
public class ResultsJobsTest extends ResultsTestBase {

    @Test
    public void allResultsListsTheLeaguesAndOpensOne() {
        // as FragmentListMainMatchResults opens it
        ActivityAllResultsAndSchedule activity = start(ActivityAllResultsAndSchedule.class,
                new Intent(app(), ActivityAllResultsAndSchedule.class));
        // There is one category cell for each value of the Sport enum.
        FragmentListResultsCategories f = fragment(activity.getSupportFragmentManager(), FragmentListResultsCategories.class);
        List<MatchResultCategoryCell> leagues = cells(f, MatchResultCategoryCell.class);
        assertEquals(FragmentListResultsCategories.Sport.values().length, leagues.size());
        assertEquals("Ekstraklasa", text(view(f, leagues.get(0)), R.id.cell_title));

        // The tenth league's adapter row is looked up among all cells, because row positions count
        // every cell and not only the leagues.
        int row = cells(f).indexOf(leagues.get(9));
        list(f).performItemClick(null, row, 0);
        Intent next = started(ActivityScheduleAndTable.class);
        // That row opens the schedule for the f1 league.
        assertEquals(EnumLeague.f1, next.getSerializableExtra("KEY_LEAGUE"));
    }

    /** The Ekstraklasa's schedule and table, once the active queue (2) shows the live match and the future one. */
    private static FragmentManager openEkstraklasa() {
        // Builds the league screen and returns its fragment manager.
        return ekstraklasa().get().getSupportFragmentManager();
    }

    private static ActivityController<ActivityScheduleAndTable> ekstraklasa() {
        // The intent comes from the screen's own createIntent, just as the app builds it.
        ActivityController<ActivityScheduleAndTable> c = Robolectric.buildActivity(ActivityScheduleAndTable.class,
                ActivityScheduleAndTable.createIntent(app(), EnumLeague.ek, "Ekstraklasa", Discipline.FOOTBALL)).setup();
        FragmentManager fm = c.get().getSupportFragmentManager();
        // The fragment is looked up again on every poll, because it may not exist yet when the
        // wait begins.
        until(() -> fragment(fm, FragmentSchedule.class) != null
                && cells(fragment(fm, FragmentSchedule.class), MatchResultCell.class).size() == 2);
        return c;
    }

    @Test
    public void scheduleAndTableOfALeague() {
        FragmentManager fm = openEkstraklasa();
        FragmentSchedule schedule = fragment(fm, FragmentSchedule.class);
        // The fragment shown first is the active queue, whose id is 2.
        assertEquals(2, schedule.getQueueId());
        List<MatchResultCell> matches = cells(schedule, MatchResultCell.class);
        assertEquals("Wisła Kraków", text(view(schedule, matches.get(0)), R.id.cell_match_text1));

        // a league's match, not a solo race, opens its page even live with a relation, tapped on the
        // row itself as on a device
        view(schedule, matches.get(0)).performClick();
        Intent page = started(ActivityWebView.class);
        // The page receives the match's own url from the cell's tag, along with a colour extra.
        assertEquals(((ResultUniversal) matches.get(0).getTag()).getUrl(), page.getStringExtra("KEY_BUNDLE_URL"));
        assertTrue(page.hasExtra("KEY_BUNDLE_COLOR"));
        // a finished match (queue 1, the pager's page beside) opens its page too
        FragmentSchedule past = null;
        // The past queue is a sibling page inside the pager's child fragment manager. The last
        // fragment with queue id 1 is the one kept.
        for (Fragment f : fragment(fm, FragmentSchedulePager.class).getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentSchedule && ((FragmentSchedule) f).getQueueId() == 1) {
                past = (FragmentSchedule) f;
            }
        }
        // The value is copied into an effectively final local so the lambda below can capture it.
        FragmentSchedule queue1 = past;
        until(() -> cells(queue1, MatchResultCell.class).size() == 1);
        // This time the tap lands on the centre layout rather than on the row itself.
        view(queue1, cells(queue1, MatchResultCell.class).get(0)).findViewById(R.id.cell_match_center_layout).performClick();
        started(ActivityWebView.class);

        FragmentTableFootball table = fragment(fm, FragmentTableFootball.class);
        // The table loads on its own, and four teams are expected, led by the same club as the
        // schedule.
        until(() -> cells(table, FootballResultCell.class).size() == 4);
        assertEquals("Wisła Kraków", text(view(table, cells(table, FootballResultCell.class).get(0)), R.id.cell_result_name));
    }

    @Test
    public void tvProgrammeMarksWhatIsOnAir() throws IOException {
        // as the news list opens it from its activity
        ActivityTvToday.start(Robolectric.setupActivity(Activity.class), IDataManagerProgramTv.TvEvent.NONE);
        // ActivityTvToday.start launches from the plain activity. The intent it started is taken
        // back and used to start the real screen.
        ActivityTvToday activity = start(ActivityTvToday.class, started());
        FragmentTvToday f = fragment(activity.getSupportFragmentManager(), FragmentTvToday.class);
        until(() -> cells(f, TvProgrammeCell.class).size() == 3);
        List<TvProgrammeCell> programmes = cells(f, TvProgrammeCell.class);
        // Only the first programme shows the on-air marker.
        assertEquals(View.VISIBLE, view(f, programmes.get(0)).findViewById(R.id.tv_now).getVisibility());
        assertEquals(View.GONE, view(f, programmes.get(1)).findViewById(R.id.tv_now).getVisibility());

        // the programme of one event: the advert goes in before its fourth programme
        // (a POST's times are written out: {{now}} is read only in the data files)
        StringBuilder euro = new StringBuilder();
        for (int id = 4; id <= 6; id++) {
            // Start times are in Unix seconds, id times two hours from now: id 4 starts in 8
            // hours, 5 in 10 and 6 in 12, and each lasts 7200 seconds, so all of them lie in the
            // future.
            long ts = System.currentTimeMillis() / 1000 + id * 7200;
            // The first entry opens the array and the others are prefixed with a comma. The
            // closing bracket is added when the body is posted.
            euro.append(id == 4 ? "[" : ",").append("{\"id\": ").append(id).append(", \"chId\": 1, \"ch\": \"TVP 1\", \"discId\": 1, ")
                    .append("\"disc\": \"Piłka nożna\", \"title\": \"EURO ").append(id).append("\", \"ts\": ").append(ts)
                    .append(", \"endts\": ").append(ts + 7200).append("}");
        }
        post("api/v1/programtv/euro", euro.append("]").toString());
        ActivityTvToday.start(activity, IDataManagerProgramTv.TvEvent.EURO);
        FragmentTvToday e = fragment(start(ActivityTvToday.class, started()).getSupportFragmentManager(), FragmentTvToday.class);
        until(() -> cells(e, TvProgrammeCell.class).size() == 4);
        List<IXdCell> rows = cells(e);
        // The advert is located by its position in the full row list, and the row right after it
        // must be the fourth programme.
        int advert = rows.indexOf(cells(e, AdvertCell.class).get(0));
        assertEquals(cells(e, TvProgrammeCell.class).get(3), rows.get(advert + 1));
        // The first programme's title is one the stub data already held, not one of the posted
        // EURO 4 to 6 entries.
        assertEquals("EURO: Polska - Niemcy", text(view(e, cells(e, TvProgrammeCell.class).get(0)), R.id.tv_title));
    }

    @Test
    public void anEmptyTvProgrammeSaysSo() throws IOException {
        // every programme of the event moved to the general one: the event's is empty
        byte[] euro = server.getStore().handle("GET", "api/v1/programtv/euro", Collections.emptyMap(), null).body;
        for (JsonElement p : new JsonParser().parse(new String(euro, StandardCharsets.UTF_8)).getAsJsonArray()) {
            post("api/v1/programtv/", "[{\"id\": " + p.getAsJsonObject().get("id") + "}]");
        }
        ActivityTvToday.start(Robolectric.setupActivity(Activity.class), IDataManagerProgramTv.TvEvent.EURO);
        FragmentTvToday f = fragment(start(ActivityTvToday.class, started()).getSupportFragmentManager(), FragmentTvToday.class);
        // Waits for the empty-list cell. By then the progress cell must be gone, which shows that
        // loading finished.
        until(() -> !cells(f, EmptyListCell.class).isEmpty());
        assertTrue(cells(f, ProgressCell.class).isEmpty());
    }

    @Test
    public void matchAlarmIsSetFiredAndRemoved() {
        FragmentManager fm = openEkstraklasa();
        FragmentSchedule schedule = fragment(fm, FragmentSchedule.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        // Tapping the future match opens the set-alarm dialog under the tag AlarmDialog.
        tapFutureMatch(schedule);
        DialogFragment set = (DialogFragment) schedule.getFragmentManager().findFragmentByTag("AlarmDialog");
        assertTrue(set instanceof FragmentDialogSetAlert);
        set.getView().findViewById(R.id.fragment_dialog_set_alarm_accept).performClick();
        // The alarm is for match 2003, the future match.
        until(() -> ApplicationSport.getAlarmsManager().isAlarmSet(2003));
        // The scheduled alarm's operation holds the intent that is later fed to the receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // ALARM_CHANGED redraws the list with the alarm shown as set
        until(() -> shadowOf(((ImageView) view(schedule, futureMatch(schedule)).findViewById(R.id.cell_match_alarm))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_alarm_euro_set);

        // the alarm fires: a "match starts" notification opening the match page
        new AlarmBroadcastReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        // The notification id is the match id, 2003.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2003);
        assertEquals("Górnik Zabrze - Piast Gliwice", shadowOf(n).getContentTitle().toString());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityWebView.class.getName(), target.getComponent().getClassName());

        // With the alarm set, the same tap opens the remove dialog, which reuses the set dialog's
        // accept button id.
        tapFutureMatch(schedule);
        DialogFragment remove = (DialogFragment) schedule.getFragmentManager().findFragmentByTag("AlarmDialog");
        assertTrue(remove instanceof FragmentDialogRemoveAlert);
        remove.getView().findViewById(R.id.fragment_dialog_set_alarm_accept).performClick();
        until(() -> !ApplicationSport.getAlarmsManager().isAlarmSet(2003));
        // Removing the alarm also cancels the scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void alarmDialogComesBackWithItsTitleWhenItsScreenIsRecreated() {
        ActivityController<ActivityScheduleAndTable> controller = ekstraklasa();
        tapFutureMatch(fragment(controller.get().getSupportFragmentManager(), FragmentSchedule.class));
        controller.recreate(); // as a change the manifest leaves to the system, e.g. night mode, does
        // After recreation the dialog is found again by its class in the new fragment manager,
        // with its title restored.
        DialogFragment set = fragment(controller.get().getSupportFragmentManager(), FragmentDialogSetAlert.class);
        assertEquals("Górnik Zabrze - Piast Gliwice", text(set.getView(), R.id.fragment_dialog_set_alarm_title));
        set.getView().findViewById(R.id.fragment_dialog_set_alarm_accept).performClick();
        // Idling lets the dismissal run, after which the fragment no longer holds a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(set.getDialog());
    }

    /**
     * Returns the cell whose tagged result has id 2003, or null when the list does not hold it.
     */
    private static MatchResultCell futureMatch(FragmentSchedule schedule) {
        for (MatchResultCell c : cells(schedule, MatchResultCell.class)) {
            if (((ResultUniversal) c.getTag()).getId() == 2003) {
                return c;
            }
        }
        return null;
    }

    /**
     * Taps the match's centre layout, then waits until the dialog fragment has been added and its
     * view created, because callers click buttons inside that view next.
     */
    private static void tapFutureMatch(FragmentSchedule schedule) {
        view(schedule, futureMatch(schedule)).findViewById(R.id.cell_match_center_layout).performClick();
        until(() -> schedule.getFragmentManager().findFragmentByTag("AlarmDialog") != null
                && schedule.getFragmentManager().findFragmentByTag("AlarmDialog").getView() != null);
    }
}
