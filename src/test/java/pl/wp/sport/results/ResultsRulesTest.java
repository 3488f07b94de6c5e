/*
 * Checks the results screens against the data the local content server serves. Most checks open
 * ActivityScheduleAndTable for a league, wait with until() for a page to show its cells, and count
 * cell types to check which tables, rows and group headers the league gets. Position colours are
 * checked two ways: FootballResultCell rows are built straight from JSON scores, and the ek
 * screen's legend and first row are read. The alarm test calls the alarms manager,
 * AlarmBroadcastReceiver and IntentServiceAlarms by hand and reads what the Robolectric shadows
 * recorded. ResultsTestBase's @Before clears the event and snackbar singletons so that screens
 * from earlier tests do not leak in.
 */
package pl.wp.sport.results;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityAllResultsAndSchedule;
import pl.wp.sport.activity.ActivityArticlePush;
import pl.wp.sport.activity.ActivityScheduleAndTable;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.broadcast.AlarmBroadcastReceiver;
import pl.wp.sport.cells.BasketballResultCell;
import pl.wp.sport.cells.F1GroupResultCell;
import pl.wp.sport.cells.F1SoloResultCell;
import pl.wp.sport.cells.FootballResultCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.ResultLegendItemCell;
import pl.wp.sport.cells.RioResultCell;
import pl.wp.sport.cells.ResultSkijumpGroupCell;
import pl.wp.sport.cells.ResultSkijumpSoloCell;
import pl.wp.sport.cells.ResultSpeedwayCell;
import pl.wp.sport.cells.ResultVolleyballCell;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.fragment.schedule.FragmentSchedule;
import pl.wp.sport.fragment.schedule.FragmentSchedulePager;
import pl.wp.sport.fragment.table.AFragmentTable;
import pl.wp.sport.fragment.table.FragmentTableFootball;
import pl.wp.sport.fragment.table.FragmentTableRioMedal;
import pl.wp.sport.fragment.table.FragmentTableRioPager;
import pl.wp.sport.service.IntentServiceAlarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: the tables per league and group, the legend colours, the alarms and
 * the offline snackbars.
 */
public class ResultsRulesTest extends ResultsTestBase {

    /**
     * Uses the league's enum name as the title and passes no discipline; only the ski-jump screen
     * below is opened with a Discipline.
     */
    private static ActivityScheduleAndTable open(EnumLeague league) {
        return start(ActivityScheduleAndTable.class, ActivityScheduleAndTable.createIntent(app(), league, league.name(), null));
    }

    private static List<String> tabs(ActivityScheduleAndTable activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each entry reads "title:class of the page getItem gives", for example
            // "Tabela:FragmentTableVolleyball". The cast assumes a v4 FragmentStatePagerAdapter;
            // any other adapter throws ClassCastException here.
            titles.add(pager.getAdapter().getPageTitle(i) + ":" + ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
        }
        return titles;
    }

    /** The cells of the table page at that tab, once loaded. */
    private static List<IXdCell> table(ActivityScheduleAndTable activity, int tab, Class<?> row) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Selecting the tab makes the pager build that page, so the table has a view to wait for.
        pager.setCurrentItem(tab);
        AFragmentTable t = (AFragmentTable) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        // The row type only signals that loading is done. The whole list is returned, so callers
        // can also count spacer headers and legend cells.
        until(() -> t.getView() != null && !cells(t, row).isEmpty());
        return cells(t);
    }

    private static int count(List<IXdCell> cells, Class<?> type) {
        int n = 0;
        for (IXdCell c : cells) {
            // isInstance also counts subclasses of the given type.
            n += type.isInstance(c) ? 1 : 0;
        }
        return n;
    }

    /** The medal table pages that show rows, general first. */
    private static List<FragmentTableRioMedal> rioRows(ActivityScheduleAndTable rio) {
        List<FragmentTableRioMedal> pages = new ArrayList<>();
        FragmentTableRioPager pager = fragment(rio.getSupportFragmentManager(), FragmentTableRioPager.class);
        for (android.support.v4.app.Fragment f : pager.getChildFragmentManager().getFragments()) {
            // Pages without a view or without any RioResultCell are left out, so the result can
            // hold fewer than two pages while loading. That is why callers poll it with until().
            if (f instanceof FragmentTableRioMedal && f.getView() != null && !cells(f, RioResultCell.class).isEmpty()) {
                pages.add((FragmentTableRioMedal) f);
            }
        }
        // Sorts ascending by the int KEY_TYPE argument, read through subtraction; a page without
        // that argument counts as 0.
        pages.sort((a, b) -> a.getArguments().getInt("KEY_TYPE") - b.getArguments().getInt("KEY_TYPE"));
        return pages;
    }

    @Test
    public void eachLeagueHasItsTablesAndGroups() {
        // All three screens are opened before any assertion, and each is then read through its own
        // pager.
        ActivityScheduleAndTable vb = open(EnumLeague.vb), sw = open(EnumLeague.sw), nba = open(EnumLeague.nba);
        assertEquals("[Terminarz:FragmentListProgress, Tabela:FragmentTableVolleyball]", tabs(vb).toString());
        assertEquals("[Terminarz:FragmentListProgress, Tabela:FragmentTableSpeedway]", tabs(sw).toString());
        assertEquals("[Terminarz:FragmentListProgress, Tabela:FragmentTableBasketball]", tabs(nba).toString());
        // The served volleyball table has exactly two rows; speedway also has two.
        assertEquals(2, count(table(vb, 1, ResultVolleyballCell.class), ResultVolleyballCell.class));
        assertEquals(2, count(table(sw, 1, ResultSpeedwayCell.class), ResultSpeedwayCell.class));
        List<IXdCell> conferences = table(nba, 1, BasketballResultCell.class);
        // The NBA table is split by conference: one spacer header per conference, two teams in
        // all.
        assertEquals(2, count(conferences, MatchResultSpacerCell.class));
        assertEquals(2, count(conferences, BasketballResultCell.class));
        ActivityScheduleAndTable rio = open(EnumLeague.rio);
        assertEquals("[Tabele medalowe:FragmentTableRioPager]", tabs(rio).toString());
        // the general table by country and the multi-medallists, one page each
        until(() -> rioRows(rio).size() == 2);
        List<String> first = new ArrayList<>();
        for (FragmentTableRioMedal page : rioRows(rio)) {
            // Takes the name in each page's first row. The general table starts with a country and
            // the multi-medallist table with a person.
            first.add(text(view(page, cells(page, RioResultCell.class).get(0)), R.id.cell_result_name));
        }
        assertEquals("[USA, Michael Phelps]", first.toString());

        ActivityScheduleAndTable f1 = open(EnumLeague.f1);
        assertEquals(2, count(table(f1, 0, F1SoloResultCell.class), F1SoloResultCell.class));   // drivers
        assertEquals(2, count(table(f1, 1, F1GroupResultCell.class), F1GroupResultCell.class)); // constructors

        // This is the only screen opened with a Discipline, and it has a title other than the enum
        // name.
        ActivityScheduleAndTable sj = start(ActivityScheduleAndTable.class,
                ActivityScheduleAndTable.createIntent(app(), EnumLeague.sj, "Skoki narciarskie", Discipline.SKI_JUMPS));
        // the results tab shows the active competition's results
        FragmentManager sjf = sj.getSupportFragmentManager();
        // FragmentSchedule sits inside the pager's child fragments; fragment() searches them depth
        // first.
        until(() -> fragment(sjf, FragmentSchedule.class) != null
                && !cells(fragment(sjf, FragmentSchedule.class), MatchResultCell.class).isEmpty());
        // Only the active competition's result shows, so exactly one match cell.
        assertEquals(1, cells(fragment(sjf, FragmentSchedule.class), MatchResultCell.class).size());
        // Tab 0 is the schedule. The individual table is on tab 1 and the team table on tab 2.
        assertEquals(2, count(table(sj, 1, ResultSkijumpSoloCell.class), ResultSkijumpSoloCell.class));
        assertEquals(2, count(table(sj, 2, ResultSkijumpGroupCell.class), ResultSkijumpGroupCell.class));

        // a table of groups: a header per group
        List<IXdCell> cl = table(open(EnumLeague.cl), 1, FootballResultCell.class);
        // Two groups give two headers and four team rows in all.
        assertEquals(2, count(cl, MatchResultSpacerCell.class));
        assertEquals(4, count(cl, FootballResultCell.class));
    }

    @Test
    public void positionColoursFollowTheLeagueLegend() {
        int cl = R.drawable.background_circle_champion_league, qual = R.drawable.background_circle_champion_league_elimination,
                el = R.drawable.background_circle_europe_league, up = R.drawable.background_circle_green,
                playoff = R.drawable.background_circle_drop_playoff, down = R.drawable.background_circle_drop,
                none = R.drawable.background_circle_normal;
        // Each row holds the league ordinal, the team count, then ten expected circles. A team
        // count of 0 means the cell is told no team count.
        int[][] expected = {
                // league, teams, then positions 1..7 and the last three
                {EnumLeague.en.ordinal(), 20, cl, cl, cl, qual, el, none, none, down, down, down},
                {EnumLeague.de.ordinal(), 18, cl, cl, cl, qual, el, el, none, playoff, down, down},
                {EnumLeague.pl.ordinal(), 18, up, up, none, none, none, none, none, playoff, down, down},
                {EnumLeague.ek.ordinal(), 16, qual, el, el, none, none, none, none, none, down, down},
                {EnumLeague.cl.ordinal(), 0, cl, cl, el, none, none, none, none, none, none, none},
        };
        for (int[] row : expected) {
            EnumLeague league = EnumLeague.values()[row[0]];
            // For cl the 0 is still passed to the cell (row[1]), but the last three positions are
            // computed as if there were 10 teams. For en with 20 teams, positions are 1..7, 18,
            // 19, 20, and 18 maps to row[9], down.
            int teams = row[1] == 0 ? 10 : row[1];
            int[] positions = {1, 2, 3, 4, 5, 6, 7, teams - 2, teams - 1, teams};
            for (int i = 0; i < positions.length; i++) {
                // The message, for example "de 16", names the league and position that failed.
                assertEquals(league + " " + positions[i], row[i + 2], background(league, positions[i], row[1]));
            }
        }

        // the ek table: its legend explains the colours it uses, in readable text colours
        ActivityScheduleAndTable ek = open(EnumLeague.ek);
        FragmentTableFootball table = fragment(ek.getSupportFragmentManager(), FragmentTableFootball.class);
        // The legend is built with the rows, so waiting for a row also waits for the legend.
        until(() -> !cells(table, FootballResultCell.class).isEmpty());
        List<ResultLegendItemCell> legend = cells(table, ResultLegendItemCell.class);
        // Only ek's own colours appear (Champions League qualifying, Europa League, relegation),
        // followed by the column explanations in list order.
        assertEquals("[Eliminacje Ligi Mistrzów, Liga Europy, spadek, rozegrane mecze, bilans bramkowy, punkty]", descriptions(table, legend));
        View first = view(table, cells(table, FootballResultCell.class).get(0));
        // Position 1 in ek is drawn on the qualifying circle, matching the ek row of the table
        // above.
        assertEquals(qual, shadowOf(((ImageView) first.findViewById(R.id.cell_result_position_image)).getDrawable()).getCreatedFromResId());
        // The position number on that circle must be black, not the default text colour.
        assertEquals(app().getResources().getColor(R.color.COLOR_BLACK),
                ((TextView) first.findViewById(R.id.cell_result_position)).getCurrentTextColor());
    }

    /** The circle a football table row is drawn on. */
    private static int background(EnumLeague league, int position, int teams) {
        // A minimal score with only position and name; every other Score field keeps its Gson
        // default.
        Score score = new Gson().fromJson("{\"position\":" + position + ",\"name\":\"x\"}", Score.class);
        // A null convertView and a new FrameLayout parent make each call inflate a fresh row.
        View row = new FootballResultCell(score, league, teams).getView(LayoutInflater.from(app()), null, new FrameLayout(app()));
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
        // directly with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.cell_result_position_image)).getDrawable()).getCreatedFromResId();
    }

    private static String descriptions(FragmentTableFootball table, List<ResultLegendItemCell> legend) {
        List<String> d = new ArrayList<>();
        for (ResultLegendItemCell c : legend) {
            d.add(text(view(table, c), R.id.cell_result_legend_description));
        }
        // Kept in legend order and formatted as "[a, b, ...]" to match the expected string.
        return d.toString();
    }

    @Test
    public void alarmsAreScheduledFiredAtTheirTargetAndRescheduledAfterReboot() {
        // One hour ahead, in milliseconds.
        long soon = System.currentTimeMillis() + 3600000L;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // a match that has started is not scheduled, so not stored
        ApplicationSport.getAlarmsManager().setAlarm(new AlarmLive(1, soon - 7200000L, "past", 0, AlarmLive.Type.WEBVIEW, 0, "u"));
        assertFalse(ApplicationSport.getAlarmsManager().isAlarmSet(1));
        // The shadow AlarmManager received nothing for the past match.
        assertNull(alarms.getNextScheduledAlarm());

        AlarmLive[] set = {
                new AlarmLive(11, soon, "relation", 1006, AlarmLive.Type.RELATION, 0, null),
                new AlarmLive(12, soon, "page", 0, AlarmLive.Type.WEBVIEW, 0, server.getBaseUrl() + "www/12.html"),
                new AlarmLive(13, soon, "blog", 1005, AlarmLive.Type.LIVEBLOG, 0, null)};
        // Indexed in the same order as set: a relation opens ActivityLive, a web page opens
        // ActivityWebView, and a live blog opens ActivityArticlePush.
        String[] targets = {ActivityLive.class.getName(), ActivityWebView.class.getName(), ActivityArticlePush.class.getName()};
        for (AlarmLive a : set) {
            ApplicationSport.getAlarmsManager().setAlarm(a);
        }
        assertEquals(3, alarms.getScheduledAlarms().size());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < set.length; i++) {
            // The alarm's saved intent is handed straight to the receiver instead of advancing the
            // clock. The notification is then looked up by the event id cast to int.
            new AlarmBroadcastReceiver().onReceive(app(), shadowOf(set[i].getPendingIntent(app())).getSavedIntent());
            Intent target = shadowOf(shadowOf(nm).getNotification((int) set[i].eventId).contentIntent).getSavedIntent();
            assertEquals(targets[i], target.getComponent().getClassName());
        }
        // The relation's notification carries its live id, 1006, under KEY_BUNDLE_LIVE_ID.
        assertEquals(1006, shadowOf(shadowOf(nm).getNotification(11).contentIntent).getSavedIntent()
                .getLongExtra("KEY_BUNDLE_LIVE_ID", 0));

        // removing cancels the one alarm
        ApplicationSport.getAlarmsManager().removeAlarm(12);
        // Only alarm 12 goes; 11 and 13 stay scheduled.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // a reboot clears the AlarmManager; the receiver has the service schedule the stored alarms again
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        // The receiver only starts the service here, so the service is then found and run by hand.
        new AlarmBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service;
        // Skips services started earlier in the test until the alarms service appears.
        do {
            service = shadowOf(app()).getNextStartedService();
        } while (!IntentServiceAlarms.class.getName().equals(service.getComponent().getClassName()));
        // Runs the service's intent handling on this thread, so the alarms are rescheduled before
        // the next line.
        org.robolectric.Robolectric.buildIntentService(IntentServiceAlarms.class, service).create().handleIntent();
        // The two alarms still stored, 11 and 13, come back; 12 stays removed.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void offlineShowsTheSnackbarAndItsRefreshReloads() {
        ActivityAllResultsAndSchedule all = start(ActivityAllResultsAndSchedule.class, new Intent(app(), ActivityAllResultsAndSchedule.class));
        // Going offline right after start must raise the no-connection snackbar.
        online(false);
        assertEquals(app().getString(R.string.STR_ERROR_NO_CONNECTION), snackbar(all));
        // Advances the main looper five seconds so the snackbar's timed dismissal runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(snackbar(all));
        // back online: no message
        online(true);
        // Coming back online shows no message.
        assertNull(snackbar(all));

        ActivityScheduleAndTable ek = open(EnumLeague.ek);
        FragmentManager fm = ek.getSupportFragmentManager();
        until(() -> fragment(fm, FragmentSchedulePager.class) != null);
        // The first pager instance is kept so the reload can be told apart by identity.
        FragmentSchedulePager first = fragment(fm, FragmentSchedulePager.class);
        online(false);
        assertEquals(app().getString(R.string.STR_ERROR_NO_CONNECTION), snackbar(ek));
        // Clicks the snackbar's action button.
        ek.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The reload is proven by a new pager instance replacing the old one.
        until(() -> fragment(fm, FragmentSchedulePager.class) != null && fragment(fm, FragmentSchedulePager.class) != first);
        assertNotSame(first, fragment(fm, FragmentSchedulePager.class));
    }

    private static String snackbar(android.app.Activity activity) {
        // Runs pending main-thread posts first, so a snackbar that was just shown or dismissed is
        // seen in its current state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Returns null both when there is no snackbar view and when it is hidden.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }
}
