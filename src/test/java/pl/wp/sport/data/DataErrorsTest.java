/*
 * Checks how the data managers behave when a request fails. The request's errors are reported
 * through Got.errors while the result, if any, comes from the stored copy with Source.LOCAL_DB. A
 * restart is simulated by building new manager instances after the server address points at a port
 * with no listener. The last test checks that a DbHashMap whose save fails still holds what was
 * saved before.
 */
package pl.wp.sport.data;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.sport.AppTestBase;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.data.db.DataManagerLive;
import pl.wp.sport.data.db.DataManagerMaterial;
import pl.wp.sport.data.db.DataManagerResult;
import pl.wp.sport.data.handler.IDataHandler.Source;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.provider.EndpointConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The error path (the server answers an error, or is down, or a save fails) and the stored copy after a restart.
 */
public class DataErrorsTest extends AppTestBase {
    /**
     * Given to the managers built in the restart test: their work runs on one background thread
     * and results are posted back to the main looper.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @After
    public void serverBack() {
        // Runs after every test, because the restart test points the server property at a dead
        // port and later requests would otherwise fail to connect.
        System.setProperty(EndpointConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Test
    public void anErrorAnswerIsReportedAndTheStoredCopyStays() {
        Got<Material> missing = new Got<>();
        // Material 4040 is not on the server, so the callback delivers null from LOCAL_DB, plus an
        // IOException whose message carries the 404.
        ApplicationSport.getMaterialManager().getMaterial(4040, Material.Type.ARTICLE, missing, true);
        assertNull(missing.await());
        assertEquals(Source.LOCAL_DB, missing.source());
        assertTrue(missing.errors.get(0) instanceof IOException);
        assertTrue(missing.errors.get(0).getMessage().contains("404"));

        Got<List<ResultUniversal>> queue = new Got<>();
        ApplicationSport.getResultManager().getQueue(EnumLeague.ek, 2, queue, true);
        ApplicationSport.getResultManager().getQueue(EnumLeague.pl, 2, queue, true); // no such league on the server
        // Both requests report into one Got, and await(2) waits for both callbacks; only the pl
        // request fails, so exactly one error is recorded.
        queue.await(2);
        assertEquals(1, queue.errors.size());
        assertEquals(Source.LOCAL_DB, queue.source());

        Got<Material> gallery = new Got<>();
        ApplicationSport.getMaterialManager().getMaterial(1002, Material.Type.GALLERY, gallery, true);
        ApplicationSport.getMaterialManager().getMaterial(1002, Material.Type.ARTICLE, gallery, true); // wrong type
        // The gallery request still yields its title even though the same id requested as ARTICLE
        // fails, leaving a single error.
        assertEquals("Kibice na stadionie", gallery.await(2).getTitle());
        assertEquals(1, gallery.errors.size());
    }

    @Test
    public void aRestartWithTheServerDownServesTheStoredCopy() throws Exception {
        Got<List<Material>> news = new Got<>();
        // These first requests run online, so the news, the queues and the live relation for 1008
        // get stored before the restart.
        ApplicationSport.getMaterialManager().getMaterialList(1035299, 1, news, true);
        assertEquals(8, news.await().size());
        Got<QueuesList> queues = new Got<>();
        ApplicationSport.getResultManager().getQueuesList(EnumLeague.ek, queues, true);
        queues.await();
        Got<Live> live = new Got<>();
        ApplicationSport.getLiveManager().getLiveRelation(1008, live, true);
        live.await();

        int down;
        // Binding port 0 takes a free port and closing it leaves no listener, so connecting there
        // fails with ConnectException.
        try (ServerSocket gone = new ServerSocket(0)) {
            down = gone.getLocalPort();
        }
        System.setProperty(EndpointConfig.SERVER_PROPERTY, "http://127.0.0.1:" + down + "/");
        // A fresh manager, as after a restart, has to answer from storage: the same 8 materials,
        // from LOCAL_DB.
        DataManagerMaterial materials = new DataManagerMaterial(RuntimeEnvironment.getApplication(), executor, handler);
        Got<List<Material>> stored = new Got<>();
        materials.getMaterialList(1035299, 1, stored, true);
        assertEquals(8, stored.await().size());
        assertEquals(Source.LOCAL_DB, stored.source());
        assertTrue(stored.errors.get(0) instanceof ConnectException);

        Got<QueuesList> storedQueues = new Got<>();
        new DataManagerResult(RuntimeEnvironment.getApplication(), executor, handler).getQueuesList(EnumLeague.ek, storedQueues, true);
        // The stored queues list keeps its active queue, whose id is 2.
        assertEquals(2, storedQueues.await().getActiveQueue().getId());
        assertEquals(1, storedQueues.errors.size());

        Got<Live> storedLive = new Got<>();
        new DataManagerLive(RuntimeEnvironment.getApplication(), executor, handler).getLiveRelation(1008, storedLive, true);
        assertEquals("Puchar Świata w Zakopanem", storedLive.await().getTitle());
        assertEquals(Live.Status.FINISHED, storedLive.data.get(0).getLiveStatus());
        assertEquals(1, storedLive.errors.size());
    }

    @Test
    public void aSaveThatFailsKeepsTheSavedCopy() {
        // Saving "score" succeeds; saving a plain Object fails because it cannot be serialized.
        // After forceClose, get must still return the earlier value "1 : 0".
        DbHashMap<String, Object> stored = new DbHashMap<>(RuntimeEnvironment.getApplication(), "scores");
        stored.putAndSave("score", "1 : 0");
        stored.putAndSave("broken", new Object()); // cannot be serialized
        stored.forceClose();
        assertEquals("1 : 0", stored.get().get("score"));
    }
}
