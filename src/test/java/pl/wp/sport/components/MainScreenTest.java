/*
 * Tests of the main screen, ActivityMain, and the screens its cells and drawer open. Each test
 * posts answers to the local server, starts a new ActivityMain with main(), finds a tab's fragment
 * and list, waits with until(), then taps or clicks cells and checks the intent started.
 * updateMenu() and promoted() post a menu and make the material manager fetch it. promoted() also
 * marks one category active and waits for that category's tab. newProcess() clears a static field
 * in TutorialHelper so tutorials are offered again, and dismissTutorial() closes each ShowcaseView
 * in turn.
 */
package pl.wp.sport.components;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import pl.wp.android.tools.components.XdList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityAllResultsAndSchedule;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.ActivityArticleRioVideo;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.activity.ActivityRioDisciplineChooser;
import pl.wp.sport.activity.ActivityScheduleAndTable;
import pl.wp.sport.activity.ActivityTvToday;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.ButtonsCell;
import pl.wp.sport.cells.GloNewsCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.MatchResultScheduleButtonCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.MatchResultTypeCell;
import pl.wp.sport.cells.MenuCategoryCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.cells.RioVideoCell;
import pl.wp.sport.cells.ScheduleButtonCell;
import pl.wp.sport.cells.TvTodayCell;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.fragment.FragmentDialogSetAlert;
import pl.wp.sport.fragment.FragmentListMainExtra;
import pl.wp.sport.fragment.FragmentListMainMatchResults;
import pl.wp.sport.fragment.FragmentListMainNews;
import pl.wp.sport.fragment.FragmentVideoMaterialsRio;
import pl.wp.sport.fragment.FragmentListMenu;
import pl.wp.sport.util.TutorialHelper;
import pl.wp.sport.util.paging.PaginationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's tabs (news paging, refresh and cells; results; the promoted category's
 * variants), its drawer, the category screen and the first-run tutorials.
 */
public class MainScreenTest extends ScreenTest {

    private static ActivityMain main() {
        // Each call starts a new ActivityMain, so tests that call main() several times get
        // separate screens.
        return start(ActivityMain.class, new Intent(app(), ActivityMain.class));
    }

    @Test
    public void newsPagesUntilTheLastStoredPage() throws Exception {
        StringBuilder more = new StringBuilder("[");
        // These 45 articles, ids 5000 to 5044, become the answer for the news category's pages.
        for (int i = 0; i < 45; i++) {
            more.append(i == 0 ? "" : ",").append(article(5000 + i, "Wiadomość " + i, 10 + i));
        }
        post("api/v2/materials/category/1035299", more.append("]").toString());
        FragmentListMainNews news = fragment(main(), FragmentListMainNews.class);
        // page 1: the glonews and 19 news
        until(() -> count(list(news), NewsCell.class) == 19);
        // onBottomScroll() is what reaching the list's bottom calls. It loads page 2, which adds
        // 20 news and brings the count from 19 to 39.
        news.onBottomScroll();
        until(() -> count(list(news), NewsCell.class) == 39);
        // 53 news in all: page 3 brings the rest, pages 4 and 5 nothing new, and then paging ends
        for (int page = 3; page <= PaginationManager.MAX_PAGES; page++) {
            // Each pass asks for the next page and waits until loading stops before asking again,
            // up to PaginationManager.MAX_PAGES.
            news.onBottomScroll();
            until(() -> !news.isLoadingData());
        }
        // Together with the glonews, these 52 news cells make up the 53 news.
        assertEquals(52, count(list(news), NewsCell.class));
        assertFalse(news.getPaginationManager().hasMorePages());
        // With no more pages, another bottom scroll starts no load at all.
        news.onBottomScroll();
        assertFalse(news.isLoadingData());

        // pull-to-refresh brings page 1 again, with what was published since
        post("api/v2/materials/category/1035299", "[" + article(6000, "Najnowsza", 0) + "]");
        // onRefresh() is the pull-to-refresh entry point. The list drops back to page 1's 19 news,
        // the newly posted one first, and paging becomes possible again.
        news.onRefresh();
        until(() -> count(list(news), NewsCell.class) == 19
                && "Najnowsza".equals(firstNews(list(news)).getTitle()));
        assertTrue(news.getPaginationManager().hasMorePages());
    }

    @Test
    public void drawerOpensTheTappedRowAndJumpsToThePromotedTabThatMenuUpdatesKeep() throws Exception {
        // This is a copy of the served menu with only category 1732 active. The test reuses it at
        // the end as the update that keeps the promoted category.
        JsonArray served = new JsonParser().parse(get("api/v1/menu")).getAsJsonArray();
        for (JsonElement c : served) {
            c.getAsJsonObject().addProperty("active", c.getAsJsonObject().get("categoryId").getAsLong() == 1732L);
        }
        // the bundled menu with a hidden category in second place
        JsonArray bundled = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("src/main/assets/categories.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray withHidden = new JsonArray();
        for (JsonElement c : bundled) {
            withHidden.add(c);
            // The size is 1 only right after the first entry is added, so the hidden category is
            // inserted exactly once, in second place.
            if (withHidden.size() == 1) {
                withHidden.add(new JsonParser().parse("{\"categoryId\":999,\"name\":\"Ukryta\",\"visible\":false}"));
            }
        }
        // The menu is updated before main() runs, so the drawer is built from the menu that
        // contains the hidden category.
        updateMenu(withHidden);
        ActivityMain main = main();
        FragmentListMenu menu = (FragmentListMenu) main.getSupportFragmentManager()
                .findFragmentByTag(FragmentListMenu.class.getName());
        XdList drawer = list(menu);
        until(() -> count(drawer, MenuCategoryCell.class) > 0);
        // This is the number of category rows before any row is expanded.
        int closed = count(drawer, MenuCategoryCell.class);

        // "Inne" expands in place into its three sub-categories; a sub-category opens as a whole
        tap(drawer, category(drawer, 466L));
        // Tapping category 466 starts no screen; the drawer only gains three rows.
        assertEquals(closed + 3, count(drawer, MenuCategoryCell.class));
        // Category 4662 is one of those new rows. Its screen gets the whole Menu object as a
        // serializable extra, not just an id.
        tap(drawer, category(drawer, 4662L));
        Intent sub = started(ActivityNewsCategory.class);
        assertEquals(4662L, ((Menu) sub.getSerializableExtra("BUNDLE_CATEGORY_WHOLE")).getCategoryId());

        // the promoted (active) category is the third tab
        tap(drawer, category(drawer, ApplicationSport.getMaterialManager().getPromotedCategory().getCategoryId()));
        // The short pass lets the pager move. Index 2 is the third tab, where the promoted
        // category lives.
        pass(100);
        ViewPager pager = main.findViewById(R.id.layout_activity_main_view_pager);
        assertEquals(2, pager.getCurrentItem());

        // a top-level category opens the category screen by id
        tap(drawer, category(drawer, 1010L));
        Intent top = started(ActivityNewsCategory.class);
        assertEquals(1010L, top.getLongExtra("BUNDLE_CATEGORY_TYPE", -1));

        // a menu update that keeps the promoted category (the served menu again) leaves the user on its tab
        updateMenu(served);
        // Both the action bar's navigation index and the pager stay on index 2.
        assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(2, pager.getCurrentItem());
    }

    /** Has the app fetch the menu the server now gives, and waits until the app took it. */
    private static void updateMenu(JsonArray menu) throws IOException {
        // The server answer is changed first and the fetch triggered next. Events is created
        // before the fetch, so the CATEGORIES_UPDATED it waits for is this fetch's own.
        post("api/v1/menu", menu.toString());
        Events events = new Events();
        ApplicationSport.getMaterialManager().fetchCategoriesList();
        until(() -> events.seen.contains(ADataManager.EnumEvent.CATEGORIES_UPDATED));
        // The extra 100 ms lets the screens react to the new menu before the caller checks them.
        pass(100);
    }

    @Test
    public void eachTutorialShowsOnceOnTheViewsItPointsAt() throws Exception {
        // Clearing TutorialHelper's remembered screen makes this start behave like a fresh
        // process. Whether a tutorial was shown is read back from the tutorial manager.
        newProcess();
        // The main screen's tutorial takes two steps to dismiss.
        dismissTutorial(main(), 2);
        assertTrue(shown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY));

        // the next start opens the promoted tab (the first run's, Rio) with its own tutorial only
        newProcess();
        ActivityMain again = main();
        // Only the promoted tab's single-step tutorial is dismissed here.
        dismissTutorial(again, 1);
        assertTrue(shown(TutorialHelper.TutorialScreen.TAB_EKSTRAKLASA));
        // After three more seconds no ShowcaseView is present, so no other tutorial followed on
        // this start.
        pass(3000);
        assertNull(find(again.getWindow().getDecorView(), ShowcaseView.class));

        newProcess();
        ActivityMain main = main();
        ((ViewPager) main.findViewById(R.id.layout_activity_main_view_pager)).setCurrentItem(1, false);
        // The results tab's tutorial has three steps.
        dismissTutorial(main, 3);
        assertTrue(shown(TutorialHelper.TutorialScreen.TAB_RESULT));
        newProcess();
        // euro() returns the promoted tab's list, whose context is the ActivityMain that
        // promoted() started.
        dismissTutorial((ActivityMain) euro().getContext(), 1);
        assertTrue(shown(TutorialHelper.TutorialScreen.TAB_EURO));
    }

    @Test
    public void promotedTabShowsItsVariantAndEachButtonOpensItsScreen() throws Exception {
        // Ekstraklasa, the menu's active category: its buttons, the current round and its schedule
        // button, then its news
        post("api/v2/materials/category/1732", "[" + article(7101, "Przed kolejką", 1) + "," + article(7102, "Tabela", 2) + "]");
        // Null means no category is added, since 1732 is already in the served menu.
        XdList ek = promoted(1732L, null);
        until(() -> count(ek, ScheduleButtonCell.class) == 1);
        // what its tutorial points at
        assertNotNull(((ActivityMain) ek.getContext()).findViewById(R.id.cell_promoted_category_results_bar_showcase));
        // Both buttons start ActivityScheduleAndTable: the schedule button with tab position 0 and
        // the results button with position 1.
        click(ek, first(ek, ButtonsCell.class), R.id.ekstraklasa_buttons_schedule);
        assertEquals(0, started(ActivityScheduleAndTable.class).getIntExtra("KEY_TAB_POSITION", -1));
        click(ek, first(ek, ButtonsCell.class), R.id.ekstraklasa_buttons_results);
        assertEquals(1, started(ActivityScheduleAndTable.class).getIntExtra("KEY_TAB_POSITION", -1));
        click(ek, first(ek, ScheduleButtonCell.class), R.id.ekstraklasa_buttons_schedule_single);
        assertEquals(EnumLeague.ek, started(ActivityScheduleAndTable.class).getSerializableExtra("KEY_LEAGUE"));
        // The match cell opens the live relation whose id 1006 it carries.
        click(ek, first(ek, MatchResultCell.class), R.id.cell_match_layout);
        assertEquals(1006L, started(ActivityLive.class).getLongExtra("KEY_BUNDLE_LIVE_ID", -1));
        tap(ek, NewsCell.class, 0);
        assertEquals(1732L, started(ActivityArticle.class).getLongExtra("BUNDLE_CATEGORY_TYPE", -1));

        // Euro: the TV programme; the results button has no case of its own and shows its label
        XdList euro = euro();
        // The Euro tab's TV button opens the TV screen with the EURO event.
        click(euro, first(euro, ButtonsCell.class), R.id.euro_buttons_tv);
        assertEquals(IDataManagerProgramTv.TvEvent.EURO, started(ActivityTvToday.class).getSerializableExtra("BUNDLE_EVENT"));
        click(euro, first(euro, ButtonsCell.class), R.id.euro_buttons_results);
        // The Euro results button only shows a toast, so the check reads Robolectric's latest
        // toast.
        assertEquals("Wyniki", ShadowToast.getTextOfLatestToast());

        // Rio: medals, the discipline chooser, and the video box under the fourth news
        post("api/v2/materials/category/17960", "[" + article(7104, "Sztafeta", 1) + "," + article(7105, "Wioślarze", 2)
                + "," + article(7106, "Kajakarze", 3) + "]");
        // Rio, category 17960, is already in the served menu, so no category is added here either.
        XdList rio = promoted(17960L, null);
        until(() -> count(rio, RioVideoCell.class) == 1);
        click(rio, first(rio, ButtonsCell.class), R.id.rio_button_medals);
        assertEquals(EnumLeague.rio, started(ActivityScheduleAndTable.class).getSerializableExtra("KEY_LEAGUE"));
        click(rio, first(rio, ButtonsCell.class), R.id.rio_button_schedule);
        started(ActivityRioDisciplineChooser.class);
        // The box's first row opens the video in ActivityArticle with the VIDEO material type.
        click(rio, first(rio, RioVideoCell.class), R.id.cell_row_first);
        assertEquals(Material.Type.VIDEO, started(ActivityArticle.class).getSerializableExtra("BUNDLE_MATERIAL_TYPE"));
        // "see more" opens the Rio video list, whose videos open in the Rio video pager
        click(rio, first(rio, RioVideoCell.class), R.id.see_more_btn);
        // The intent that "see more" started is used to start the activity for real, so its list
        // can be checked.
        ActivityNewsCategory videos = start(ActivityNewsCategory.class, started(ActivityNewsCategory.class));
        XdList page = list(fragment(videos, FragmentVideoMaterialsRio.class));
        until(() -> count(page, NewsCell.class) > 0);
        tap(page, NewsCell.class, 0);
        // The first video's id must reach the Rio video pager.
        assertEquals(firstNews(page).getId(), started(ActivityArticleRioVideo.class).getLongExtra("BUNDLE_ARTICLE_ID", -1));
    }

    @Test
    public void resultsTabGroupsMatchesByDayAndDisciplineAndEachOpensItsPage() throws Exception {
        ZoneId warsaw = ZoneId.of("Europe/Warsaw");
        // Today's Warsaw midnight as epoch seconds: adding 43200 gives noon and adding 1800 gives
        // 00:30. This answer replaces the day -1 list with three matches of today. Matches 2005
        // and 2003 come from the server's other answers.
        long today = LocalDate.now(warsaw).atStartOfDay(warsaw).toEpochSecond();
        post("api/v1/events/day/-1", "[" + result(2101, "Siatkówka", "future", 0, today + 43200) + ","
                + result(2102, "Skoki narciarskie", "live", 1008, today + 43200) + ","
                + result(2103, "Piłka nożna", "finished", 1006, today + 1800) + "]");
        ActivityMain main = main();
        XdList results = list(fragment(main, FragmentListMainMatchResults.class));
        // matches is filled by headings() on each call, so it maps match ids to their cells for
        // the clicks below.
        Map<Long, MatchResultCell> matches = new HashMap<>();
        // The list loads asynchronously, so headings() is polled until match 2103 appears.
        until(() -> headings(results, matches).containsKey(2103L));
        Map<Long, String> headings = headings(results, matches);
        assertEquals("Dziś / Siatkówka", headings.get(2101L));
        assertEquals("Dziś / Skoki narciarskie", headings.get(2102L));
        // half past midnight, Warsaw time
        assertEquals("Dziś / Piłka nożna", headings.get(2103L));
        assertEquals("Wczoraj / Skoki narciarskie", headings.get(2005L));
        // tomorrow's match waits for its day
        assertFalse(headings.containsKey(2003L));

        // The centre of a future match opens the alert dialog, which the fragment manager finds
        // under the tag "AlarmDialog".
        click(results, matches.get(2101L), R.id.cell_match_center_layout);
        until(() -> main.getSupportFragmentManager().findFragmentByTag("AlarmDialog") instanceof FragmentDialogSetAlert);
        // a match of a team discipline opens its relation; a solo competition, even with one, its page
        click(results, matches.get(2103L), R.id.cell_match_layout);
        assertEquals(1006L, started(ActivityLive.class).getLongExtra("KEY_BUNDLE_LIVE_ID", -1));
        // The ski jump is a solo competition. Although it has live id 1008, it opens its url in
        // ActivityWebView.
        click(results, matches.get(2102L), R.id.cell_match_layout);
        assertEquals("http://127.0.0.1/2102", started(ActivityWebView.class).getStringExtra("KEY_BUNDLE_URL"));
        // The schedule button cell at the end of the results opens the all-results screen.
        tap(results, MatchResultScheduleButtonCell.class, 0);
        started(ActivityAllResultsAndSchedule.class);
    }

    @Test
    public void newsTabShowsTvTodayAndAdvertsAndRefreshesItselfAtTheTop() throws Exception {
        XdList news = list(fragment(main(), FragmentListMainNews.class));
        // The wait needs both the TV-today cell and at least one advert before the advert's
        // position can be checked.
        until(() -> count(news, TvTodayCell.class) == 1 && count(news, AdvertCell.class) > 0);
        // slot "003" stands right under the headline
        assertTrue(cells(news).get(2) instanceof AdvertCell);
        tap(news, TvTodayCell.class, 0);
        assertEquals(IDataManagerProgramTv.TvEvent.NONE, started(ActivityTvToday.class).getSerializableExtra("BUNDLE_EVENT"));

        // the headline turns into a live relation: a minute later the list, still at the top, shows
        // it, and it then opens the relation
        JsonObject live = new JsonParser().parse(get("api/v1/article/1001?item=1")).getAsJsonObject();
        // Adding the "Relacja na żywo" tag and serving the article on the live endpoint turns the
        // headline into a live relation.
        live.add("tags", new JsonParser().parse("[\"Relacja na żywo\"]"));
        post("api/v1/live/1001?item=1", live.toString());
        // A minute passes so the tab's own refresh can run while the list is still at the top.
        pass(60_000);
        until(() -> ((Material) first(news, GloNewsCell.class).getTag()).getType() == Material.Type.LIVE);
        tap(news, GloNewsCell.class, 0);
        assertEquals(1001L, started(ActivityLive.class).getLongExtra("KEY_BUNDLE_LIVE_ID", -1));
    }

    /** Makes the category (added to the menu if given) the menu's active one, has the app fetch the
     * menu, and gives the main screen's promoted tab once its buttons show. */
    private static XdList promoted(long id, String category) throws IOException {
        // The menu starts from what the server serves now. The category is added if given, and
        // only the category with the given id is marked active.
        JsonArray menu = new JsonParser().parse(get("api/v1/menu")).getAsJsonArray();
        if (category != null) {
            menu.add(new JsonParser().parse(category));
        }
        for (JsonElement c : menu) {
            c.getAsJsonObject().addProperty("active", c.getAsJsonObject().get("categoryId").getAsLong() == id);
        }
        post("api/v1/menu", menu.toString());
        ApplicationSport.getMaterialManager().fetchCategoriesList();
        // The wait ends once the material manager has taken the new menu and reports this category
        // as promoted.
        until(() -> ApplicationSport.getMaterialManager().getPromotedCategory().getCategoryId() == id);
        // A new main screen is started, so its promoted tab is built for this category.
        XdList tab = list(fragment(main(), FragmentListMainExtra.class));
        until(() -> count(tab, ButtonsCell.class) == 1);
        return tab;
    }

    private static XdList euro() throws IOException {
        post("api/v2/materials/category/10863", "[" + article(7103, "Kadra na Euro", 1) + "]");
        return promoted(10863L, "{\"categoryId\":10863,\"categoryPath\":\"EURO 2016\",\"name\":\"EURO 2016\",\"visible\":true}");
    }

    private static void dismissTutorial(ActivityMain main, int steps) {
        for (int step = 0; step < steps; step++) {
            // The one-element array carries the found view out of the lambda that until() polls.
            ShowcaseView[] shown = new ShowcaseView[1];
            until(() -> {
                // Each poll first lets a second pass, because the tutorial's view shows after a
                // delay.
                pass(1000);
                return (shown[0] = find(main.getWindow().getDecorView(), ShowcaseView.class)) != null;
            });
            // The view is hidden and then removed from its parent, so the next search finds the
            // next step rather than this one.
            shown[0].hide();
            ((ViewGroup) shown[0].getParent()).removeView(shown[0]);
        }
    }

    private static String result(long id, String discipline, String status, long liveId, long timestamp) {
        // Teams are always empty. The url is what a solo competition opens.
        return "{\"id\":" + id + ",\"discipline\":\"" + discipline + "\",\"status\":\"" + status + "\",\"liveId\":" + liveId
                + ",\"timestamp\":" + timestamp + ",\"url\":\"http://127.0.0.1/" + id + "\",\"teams\":[]}";
    }

    /** "day / discipline" over each match of the results tab by match id; the match cells go into matches. */
    private static Map<Long, String> headings(XdList list, Map<Long, MatchResultCell> matches) {
        Map<Long, String> headings = new HashMap<>();
        // The day and the discipline carry forward: a spacer row sets the day and a type row sets
        // the discipline. Each match takes the latest of both, and a match before any heading row
        // gets "null / null".
        String day = null;
        String discipline = null;
        for (Object cell : cells(list)) {
            if (cell instanceof MatchResultCell) {
                long id = ((ResultUniversal) ((MatchResultCell) cell).getTag()).getId();
                headings.put(id, day + " / " + discipline);
                matches.put(id, (MatchResultCell) cell);
            } else if (cell instanceof MatchResultSpacerCell || cell instanceof MatchResultTypeCell) {
                String title = ((TextView) view(list, cell).findViewById(R.id.cell_title)).getText().toString();
                day = cell instanceof MatchResultSpacerCell ? title : day;
                discipline = cell instanceof MatchResultTypeCell ? title : discipline;
            }
        }
        return headings;
    }

    private static boolean shown(TutorialHelper.TutorialScreen screen) {
        return ApplicationSport.getTutorialManager().wasTutorialShown(screen);
    }

    /** TutorialHelper remembers the last screen asked for until the process ends. */
    private static void newProcess() throws Exception {
        // The static field is set to null through reflection, since it cannot be reached
        // otherwise.
        Field last = TutorialHelper.class.getDeclaredField("currentScreen");
        last.setAccessible(true);
        last.set(null, null);
    }

    private static MenuCategoryCell category(XdList drawer, long id) {
        for (Object cell : cells(drawer)) {
            // The drawer's category cells carry their Menu as a tag, and that tag is what the
            // match is made on.
            if (cell instanceof MenuCategoryCell && ((Menu) ((MenuCategoryCell) cell).getTag()).getCategoryId() == id) {
                return (MenuCategoryCell) cell;
            }
        }
        throw new AssertionError("no category " + id);
    }

    private static void tap(XdList list, Object cell) {
        // The cell's position in the list serves as both position and id for performItemClick,
        // with no view passed.
        int i = cells(list).indexOf(cell);
        list.performItemClick(null, i, i);
    }
}
