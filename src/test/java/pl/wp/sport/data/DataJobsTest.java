/*
 * Drives the app's data managers end to end against the content server and reads each result back
 * from the store. Most tests go through fetch. A call with update true must be answered by the web
 * service, and the same call with update false must then return matching data from the local
 * database, so each pair checks both the download and what was persisted. Some tests first post
 * extra JSON to the server so that a manager has more content to page through or store. The last
 * test covers state kept outside the network path: alarms, shown tutorials and Settings, each read
 * back after a write or a reload.
 */
package pl.wp.sport.data;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.wp.sport.AppTestBase;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.data.db.ADataManager.EnumEvent;
import pl.wp.sport.data.db.DataManagerTutorial;
import pl.wp.sport.data.db.IDataManagerMaterial;
import pl.wp.sport.data.db.IDataManagerProgramTv.TvEvent;
import pl.wp.sport.data.db.IDataManagerResult;
import pl.wp.sport.data.db.IDataManagerRio2016;
import pl.wp.sport.data.handler.IDataHandler.Source;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.results.Table;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.util.TutorialHelper.TutorialScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data jobs through ApplicationSport's managers against the local content server, each result
 * read back from the store.
 */
public class DataJobsTest extends AppTestBase {

    /**
     * Runs one manager call with a fresh Got handler, blocks until it delivers, and asserts that
     * the delivering source matches the flag: WEB_SERVICE for update true, LOCAL_DB for false.
     * Every fetch therefore also proves that an update really went to the network, and that a read
     * without update came from the store rather than from a fresh download.
     */
    private static <T> T fetch(Call<T> call, boolean update) {
        Got<T> got = new Got<>();
        call.run(got, update);
        T data = got.await();
        assertEquals(update ? Source.WEB_SERVICE : Source.LOCAL_DB, got.source());
        return data;
    }

    /**
     * Adapts manager methods with different signatures to a single shape. A lambda may ignore the
     * flag, as getCategoriesList does, but fetch still checks the source against the flag it
     * passed.
     */
    interface Call<T> {
        void run(Got<T> handler, boolean update);
    }

    /**
     * Compares lists by id only, so two lists count as equal when they hold the same materials in
     * the same order, whatever their other fields hold.
     */
    private static List<Long> ids(List<Material> materials) {
        List<Long> ids = new ArrayList<>();
        for (Material m : materials) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void newsOfACategoryPageByPage() throws Exception {
        // Builds 22 articles, ids 9001 to 9022 with published 1001 to 1022. Each has one non-empty
        // content block, which the material validator requires.
        StringBuilder batch = new StringBuilder("[");
        for (int i = 1; i <= 22; i++) {
            batch.append(i > 1 ? "," : "").append("{\"id\":").append(9000 + i).append(",\"type\":\"article\",\"title\":\"N")
                    .append(i).append("\",\"published\":").append(1000 + i).append(",\"content\":[{\"data\":\"<p>x</p>\"}]}");
        }
        post("api/v2/materials/category/2020", batch.append("]").toString());
        IDataManagerMaterial manager = ApplicationSport.getMaterialManager();

        // Page 1 holds 20 entries newest first. Material 1004, which the server already had in
        // this category, sorts ahead of 9022 (published 1022).
        List<Material> page1 = fetch((h, u) -> manager.getMaterialList(2020, 1, h, u), true);
        assertEquals(20, page1.size());
        assertEquals(1004L, (long) page1.get(0).getId()); // the newest first
        assertEquals(9022L, (long) page1.get(1).getId());
        List<Material> page2 = fetch((h, u) -> manager.getMaterialList(2020, 2, h, u), true);
        // Page 2 returns the accumulated list rather than the second page alone: 20 from page 1
        // plus 3 more gives 23, ending with the oldest posted article, 9001 (published 1001).
        assertEquals(23, page2.size()); // pages add up
        assertEquals(ids(page1), ids(page2.subList(0, 20)));
        assertEquals(9001L, (long) page2.get(22).getId());
        // Page 0 read from the store without an update returns the whole accumulated list in the
        // same order.
        assertEquals(ids(page2), ids(fetch((h, u) -> manager.getMaterialList(2020, 0, h, u), false)));
    }

    @Test
    public void categoriesAndThePromotedCategory() {
        IDataManagerMaterial manager = ApplicationSport.getMaterialManager();
        Events events = new Events();
        manager.fetchCategoriesList();
        // Categories are fetched asynchronously, so the test waits for either of the two
        // completion events before reading the stored menu.
        until(() -> events.seen.contains(EnumEvent.CATEGORIES_UPDATED) || events.seen.contains(EnumEvent.CATEGORIES_FETCHED));

        // getCategoriesList takes no update flag, so fetch is called with false and expects the
        // answer from the local database.
        List<Menu> menu = fetch((h, u) -> manager.getCategoriesList(h), false);
        assertEquals(5, menu.size());
        assertEquals(7755, menu.get(1).getSubMenu().get(0).getCategoryId());
        // The promoted category and its ARGB colour come from the fetched category data. The last
        // check resolves the same id through ApplicationSport.
        Menu promoted = manager.getPromotedCategory();
        assertEquals(1732, promoted.getCategoryId());
        assertEquals(0xFF1E88E5, promoted.getColour());
        assertEquals("Wiadomości", manager.getCategory(424242).getName());
        assertEquals("Ekstraklasa", ApplicationSport.getInstance().getCategory(1732).getName());
    }

    @Test
    public void oneMaterialOfEachType() {
        IDataManagerMaterial manager = ApplicationSport.getMaterialManager();
        // One id and type pair for each material type, ids 1001 to 1008 in the same order as the
        // types.
        Object[][] each = {{1001L, Material.Type.ARTICLE}, {1002L, Material.Type.GALLERY}, {1003L, Material.Type.VIDEO},
                {1004L, Material.Type.PHOTOARTICLE}, {1005L, Material.Type.LIVEBLOG}, {1006L, Material.Type.LIVE_FOOTBALL},
                {1007L, Material.Type.LIVE}, {1008L, Material.Type.LIVE_SKIJUMP}};
        for (Object[] one : each) {
            long id = (Long) one[0];
            Material.Type type = (Material.Type) one[1];
            Material fetched = fetch((h, u) -> manager.getMaterial(id, type, h, u), true);
            assertEquals(type, fetched.getType());
            // The explicit Call<Material> cast fixes fetch's type parameter. Inside
            // assertEquals(Object, Object), T would otherwise be inferred as Object and the
            // lambda's handler type would not match getMaterial.
            assertEquals(fetched.getTitle(), fetch((Call<Material>) (h, u) -> manager.getMaterial(id, type, h, u), false).getTitle());
        }
        Material video = fetch((h, u) -> manager.getMaterial(1003, Material.Type.VIDEO, h, u), false);
        // The stored video source begins with the content server's base URL.
        assertTrue(video.getVideo().get(0).getSrc().startsWith(server.getBaseUrl()));
        assertEquals(2, fetch((Call<Material>) (h, u) -> manager.getMaterial(1002, Material.Type.GALLERY, h, u), false)
                .getGallery().size());
    }

    @Test
    public void pushPrefetchStoresWhatThePushNames() {
        // The push-sync methods are called without a handler. The later reads with update false
        // show that each one stored what it downloaded, so the screen a push opens can load from
        // the store.
        ApplicationSport.getMaterialManager().getMaterialForPushSync(1002, Material.Type.GALLERY);
        ApplicationSport.getLiveManager().getLiveBlogForPushSync(1005);
        ApplicationSport.getLiveManager().getLiveRelationForPushSync(1006);

        assertEquals("Kibice na stadionie", fetch((Call<Material>) (h, u) ->
                ApplicationSport.getMaterialManager().getMaterial(1002, Material.Type.GALLERY, h, u), false).getTitle());
        assertEquals(3, fetch((Call<LiveBlog>) (h, u) -> ApplicationSport.getLiveManager().getLiveBlog(1005, h, u), false)
                .getFeedList().size());
        assertEquals("Cracovia", fetch((Call<Live>) (h, u) -> ApplicationSport.getLiveManager().getLiveRelation(1006, h, u), false)
                .getTeamName(1));
    }

    @Test
    public void resultsOfTheDayAndALeaguesQueues() {
        IDataManagerResult manager = ApplicationSport.getResultManager();
        // A call with a null handler and update true must complete without a listener. The next
        // call still downloads and delivers normally.
        manager.getEventsList(null, true); // nobody listening
        List<ResultUniversal> events = fetch(manager::getEventsList, true);
        assertEquals(5, events.size());
        // Results are ordered oldest first, which puts liveId 1006 at index 2 of the 5.
        assertEquals(1006, events.get(2).getLiveId()); // oldest first
        assertEquals(5, fetch(manager::getEventsList, false).size());

        // The queue list and a single queue are stored under separate keys. Each one is downloaded
        // first and then read back from the store.
        QueuesList queues = fetch((h, u) -> manager.getQueuesList(EnumLeague.ek, h, u), true);
        assertEquals(2, queues.getActiveQueue().getId());
        assertEquals(2, fetch((Call<QueuesList>) (h, u) -> manager.getQueuesList(EnumLeague.ek, h, u), false).getData().size());
        List<ResultUniversal> queue = fetch((h, u) -> manager.getQueue(EnumLeague.ek, 2, h, u), true);
        assertEquals(2, queue.size());
        assertEquals("Cracovia", queue.get(0).getTeams().get(1).getName());
        assertEquals(2, fetch((Call<List<ResultUniversal>>) (h, u) -> manager.getQueue(EnumLeague.ek, 2, h, u), false).size());
    }

    @Test
    public void leagueTablesOfEachGroup() {
        IDataManagerResult manager = ApplicationSport.getResultManager();
        Table ek = fetch((h, u) -> manager.getTable(EnumLeague.ek, Table.EnumGroup.teams, h, u), true);
        assertEquals("Wisła Kraków", ek.getTeams().get(0).getName());
        assertEquals(4, ek.getTeams().size());
        Table drivers = fetch((h, u) -> manager.getTable(EnumLeague.f1, Table.EnumGroup.drivers, h, u), true);
        assertEquals("Robert Kubica", drivers.getDrivers().get(0).getName());
        Table teams = fetch((h, u) -> manager.getTable(EnumLeague.f1, Table.EnumGroup.teams, h, u), true);
        assertEquals("Williams", teams.getTeams().get(0).getName());
        Table jumpers = fetch((h, u) -> manager.getTable(EnumLeague.sj, Table.EnumGroup.jumpers, h, u), true);
        assertEquals(100, jumpers.getJumpers().get(0).getPoints());
        Table groups = fetch((h, u) -> manager.getTable(EnumLeague.cl, Table.EnumGroup.teams, h, u), true);
        // Groups are keyed by group name, each holding its ordered team list. Index 1 of "Grupa B"
        // is Ajax.
        assertEquals("Ajax", groups.getGroups().get("Grupa B").get(1).getName());
        // each league and group is stored apart
        assertEquals("Robert Kubica", fetch((Call<Table>) (h, u) ->
                manager.getTable(EnumLeague.f1, Table.EnumGroup.drivers, h, u), false).getDrivers().get(0).getName());
        assertEquals(4, fetch((Call<Table>) (h, u) -> manager.getTable(EnumLeague.ek, Table.EnumGroup.teams, h, u), false)
                .getTeams().size());
    }

    @Test
    public void tvProgrammeAllAndOfOneEvent() {
        List<ProgramTV> all = fetch((h, u) -> ApplicationSport.getProgramTvManager().getAllPrograms(h, u), true);
        assertEquals(3, all.size());
        assertEquals("TVP Sport", all.get(0).getChannelName());
        List<ProgramTV> euro = fetch((h, u) -> ApplicationSport.getProgramTvManager().getEventPrograms(TvEvent.EURO, h, u), true);
        assertEquals(1, euro.size());
        // After fetching the EURO programme, the stored full programme still has all 3 entries, so
        // the event query does not overwrite the general one.
        assertEquals(3, fetch((Call<List<ProgramTV>>) (h, u) -> ApplicationSport.getProgramTvManager().getAllPrograms(h, u), false).size());
    }

    @Test
    public void rio() throws Exception {
        IDataManagerRio2016 rio = ApplicationSport.getRio2016Manager();
        // Adds a fifth discipline to the server's list, with both icon fields set; the
        // RioDiscipline validator rejects an entry missing either icon.
        post("api/v1/disciplines/17960", "{\"id\":360,\"name\":\"Golf\",\"iconBlue\":\"{{base}}/img/rio-blue.png\","
                + "\"iconWhite\":\"{{base}}/img/rio-white.png\"}");
        List<RioDiscipline> disciplines = fetch((h, u) -> rio.getDisciplines(h, u), true);
        assertEquals(4, disciplines.size());
        // A time one hour before now, passed to getEventsForDay to select the day.
        long day = System.currentTimeMillis() - 3600 * 1000;
        List<EventRio> events = fetch((h, u) -> rio.getEventsForDay(h, day, u), true);
        assertEquals(2, events.size());
        assertEquals("Pływanie", events.get(1).getDiscipline());
        assertEquals(2, fetch((Call<List<EventRio>>) (h, u) -> rio.getEventsForDay(h, day, u), false).size());

        List<Medal> general = fetch((h, u) -> rio.getMedalsGeneral(h, u), true);
        assertEquals("USA", general.get(0).getName());
        assertEquals(2, general.get(0).getGold());
        List<Medal> multi = fetch((h, u) -> rio.getMedalsMulti(h, u), true);
        assertEquals("Michael Phelps", multi.get(0).getName());
        assertEquals(2, multi.get(0).getAll());

        assertEquals(2, fetch((Call<List<Material>>) (h, u) -> rio.getRioVideoBox(h, u), true).size());
        // Loads videos through the material manager for category 179601, page 1. The first stored
        // video is 1003.
        List<Material> videos = fetch((h, u) ->
                rio.getVideoMaterialsForRio(h, u, ApplicationSport.getMaterialManager(), 179601, 1), true);
        assertEquals(1003L, (long) videos.get(0).getId());
        assertEquals(2, videos.size());

        // a restart keeps what was downloaded
        IDataManagerRio2016 again = new pl.wp.sport.data.db.DataManagerRio2016(RuntimeEnvironment.getApplication(),
                Executors.newSingleThreadExecutor(), new Handler(Looper.getMainLooper()));
        // A new manager with its own executor and main-looper handler must still return the
        // disciplines and medals from storage, without any download.
        assertEquals(4, fetch((Call<List<RioDiscipline>>) (h, u) -> again.getDisciplines(h, u), false).size());
        assertEquals("USA", fetch((Call<List<Medal>>) (h, u) -> again.getMedalsGeneral(h, u), false).get(0).getName());
    }

    @Test
    public void alarmsTutorialsAndSettings() {
        // Alarm for event 2003, 86400000 ms (24 hours) ahead.
        AlarmLive alarm = new AlarmLive(2003, System.currentTimeMillis() + 86400000L, "Górnik - Piast", 0,
                AlarmLive.Type.WEBVIEW, 0xFF43A52A, server.getBaseUrl() + "www/2003.html");
        ApplicationSport.getAlarmsManager().setAlarm(alarm);
        assertTrue(ApplicationSport.getAlarmsManager().isAlarmSet(2003));
        assertEquals(2003, ApplicationSport.getAlarmsManager().getAlarms().get(0).eventId);
        ApplicationSport.getAlarmsManager().removeAlarm(2003);
        assertFalse(ApplicationSport.getAlarmsManager().isAlarmSet(2003));
        // The list is empty after the removal, so 2003 was the only alarm set.
        assertTrue(ApplicationSport.getAlarmsManager().getAlarms().isEmpty());

        assertFalse(ApplicationSport.getTutorialManager().wasTutorialShown(TutorialScreen.TAB_RESULT));
        ApplicationSport.getTutorialManager().addShownTutorial(TutorialScreen.TAB_RESULT);
        // A separately built tutorial manager sees the flag the application's manager wrote, so
        // the flag is persisted rather than held in memory.
        assertTrue(new DataManagerTutorial(RuntimeEnvironment.getApplication(), Executors.newSingleThreadExecutor(),
                new Handler(Looper.getMainLooper())).wasTutorialShown(TutorialScreen.TAB_RESULT));

        Settings settings = Settings.getInstance();
        // Both switches default to on.
        assertTrue(settings.isNotificationsEnabled());
        assertTrue(settings.isCategoriesExtraEnabled());
        settings.setCategoriesExtra(false);
        Menu promoted = new Menu();
        promoted.setCategoryId(17960);
        promoted.setName("Rio 2016");
        promoted.setColour(0xFF15A5D8);
        settings.setPromotedCategory(promoted);
        // initSettings rebuilds the instance from storage. The extra-categories flag and the
        // promoted category both survive, and the material manager's promoted category follows
        // Settings.
        Settings.initSettings(RuntimeEnvironment.getApplication());
        assertFalse(Settings.getInstance().isCategoriesExtraEnabled());
        assertEquals("Rio 2016", ApplicationSport.getMaterialManager().getPromotedCategory().getName());
        Settings.getInstance().setPromotedCategory(null);
        // With no promoted category saved, Settings falls back to category 1732, the same one the
        // categories test saw as promoted.
        assertEquals(1732, Settings.getInstance().getPromotedCategory().getCategoryId());
        assertNull(Settings.getInstance().getPinnedRelation());
    }
}
