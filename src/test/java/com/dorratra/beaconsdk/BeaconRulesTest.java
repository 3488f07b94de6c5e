/*
 * Checks the beacon SDK's rules against Robolectric's Bluetooth adapter and a local beacon server
 * set up by BeaconTestBase. The rules covered are how an advertisement becomes a known beacon,
 * when an exit is reported, and how the beacon list is refreshed, retried and restored. It also
 * checks what each action type starts. Each test drives the SDK through its own entry points, then
 * waits on server requests, database rows or started activities, since the SDK works on its own
 * thread pool and posts to the main looper. Time-bound rules move the looper clock with advance or
 * idleFor, so the seconds asserted are looper time, not wall time.
 */
package com.dorratra.beaconsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorratra.beaconserver.BeaconServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The rules the beacon jobs rest on. */
public class BeaconRulesTest extends BeaconTestBase {

    @Test
    public void advertisementParsing() throws Exception {
        // Only this beacon, with major 258 and minor 515, is known, so a well-formed record with
        // any other major or minor must be ignored.
        database().saveBeacon(new Beacon(new JSONObject().put("id", 1).put("uuid", UUID_1).put("major", 258).put("minor", 515)).setLabel(APP));
        BeaconLeScanCallback callback = new BeaconLeScanCallback(app, BeaconDatabase.getInstance(app));
        byte[] withFlags = ibeacon(UUID_1, 258, 515);
        // Dropping the three flag bytes moves the 0x02 0x15 prefix from index 7 to index 4; the 27
        // bytes left are still a whole advertisement and must be accepted.
        byte[] withoutFlags = Arrays.copyOfRange(withFlags, 3, 30);
        // Copying the 30 bytes three places in puts the prefix at index 10, and the parser must
        // not accept that.
        byte[] prefixTooLate = new byte[33];
        System.arraycopy(withFlags, 0, prefixTooLate, 3, 30);
        // There are three rejected records: the prefix too far in, the last byte (the transmit
        // power) cut off, and minor 516 instead of the known 515.
        for (byte[] record : new byte[][] {prefixTooLate, Arrays.copyOf(withFlags, 29), ibeacon(UUID_1, 258, 516)}) {
            callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -70, record);
        }
        assertTrue("a record too short, shifted or of an unknown beacon is no beacon", BeaconManager.getInstance().getActiveBeacons().isEmpty());

        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -70, withoutFlags);
        // The second sighting, at -60, follows the first at -70, so one beacon is active with -60
        // as its latest RSSI and -59 as its transmit power, read from the record's last byte.
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, withFlags);
        List<Beacon> seen = BeaconManager.getInstance().getActiveBeacons();
        assertEquals(1, seen.size());
        assertEquals(1, seen.get(0).beaconId);
        assertEquals(-59, seen.get(0).txPower);
        assertEquals(-60, seen.get(0).latestRssi());
    }

    @Test
    public void exitComes30SecondsAfterTheLastSighting() {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        start();
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);
        advertise(ibeacon(UUID_1, 1, 2));
        // The first sighting is at 0 s; a new scan is awaited before the second one, at about 20
        // s, because advertise needs a scan callback registered on the adapter.
        advance(20000);
        awaitScanning();
        advertise(ibeacon(UUID_1, 1, 2));
        // At 46 s the last sighting is 26 s old, under the limit, so the only /comm request is
        // still the first one.
        advance(26000);
        assertEquals("still inside 46 s after the first sighting", 1, awaitRequests("/comm", 1).size());
        // At 51 s the last sighting is 31 s old, so a second /comm request is sent with mode 0.
        advance(5000);
        assertEquals("0", awaitRequests("/comm", 2).get(1).query.get("mode"));

        // After the exit, a sighting in a later scan counts as a fresh entry and sends a third
        // request with mode 1.
        advance(4000);
        awaitScanning();
        advertise(ibeacon(UUID_1, 1, 2));
        advance(1000);
        assertEquals("entered again", "1", awaitRequests("/comm", 3).get(2).query.get("mode"));
    }

    @Test
    public void beaconListDelta() {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 1);
        server.putBeacon(APP, 2, "Hall", UUID_1, 1, 2);
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);
        server.putBeacon(APP, 1, "Main entrance", UUID_1, 1, 1);
        server.deleteBeacon(APP, 2);
        server.putBeacon(APP, 3, "Exit", UUID_1, 1, 3);

        // The forced refresh sends a second /beacon request after the one made at start. It must
        // carry ts 2 and the app id, and its answer renames beacon 1, drops beacon 2 and adds
        // beacon 3 in the local database.
        SdkContext.getInstance(app).getBeaconUpdater().refreshBeacons(true);
        BeaconServer.Request delta = awaitRequests("/beacon", 2).get(1);
        assertEquals("2", delta.query.get("ts"));
        assertEquals(APP, delta.query.get("appid"));
        // Waiting for the added beacon 3 makes sure the answer was stored before the rename and
        // the deletion are checked.
        await(() -> database().findBeacon(UUID_1, 1, 3) != null);
        assertEquals("Main entrance", database().findBeacon(UUID_1, 1, 1).beaconName);
        assertNull(database().findBeacon(UUID_1, 1, 2));
    }

    @Test
    public void forcedRefreshWhileUpdatingRunsAfterIt() {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 1);
        await(() -> database().findBeacon(UUID_1, 1, 1) != null);
        server.putBeacon(APP, 2, "Hall", UUID_1, 1, 2);

        // A second forced refresh while the first is on its way runs once that one is back.
        BeaconUpdater updater = SdkContext.getInstance(app).getBeaconUpdater();
        // Counting the request made at start, three /beacon requests in all show that the second
        // forced call was kept rather than dropped; the third one carries ts 2.
        updater.refreshBeacons(true);
        updater.refreshBeacons(true);
        assertEquals("2", awaitRequests("/beacon", 3).get(2).query.get("ts"));
    }

    @Test
    public void beaconListRestoredFromBackup() throws Exception {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);

        // The plain database is lost; the next process restores it from the encrypted backup.
        database().close();
        new File(DatabaseHelper.getDatabasePath(app, true)).delete();
        // Clearing the SDK's statics makes the next database() call set the SDK up anew, and that
        // setup finds the plain file gone and fills it from the backup.
        new FreshSdkProcess().onSetupApplicationState();
        assertNotNull("restored from the backup", database().findBeacon(UUID_1, 1, 2));

        // A cut-off backup newer than the plain database does not decrypt over it.
        database().close();
        File plain = new File(DatabaseHelper.getDatabasePath(app, true));
        File backup = new File(DatabaseHelper.getDatabasePath(app, false));
        try (RandomAccessFile file = new RandomAccessFile(backup, "rw")) {
            file.setLength(1001);
        }
        // The backup is cut to 1001 bytes and dated 1 s after the plain file, so it is both newer
        // and incomplete when the next process starts.
        backup.setLastModified(plain.lastModified() + 1000);
        new FreshSdkProcess().onSetupApplicationState();
        assertNotNull("the plain database is kept", database().findBeacon(UUID_1, 1, 2));
    }

    @Test
    public void retryAfterServerError() {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        // Only the first /beacon request fails. Idling before and after the 29 s lets any retry
        // that is already due be sent before the count is checked.
        server.failNext(1);
        awaitRequests("/beacon", 1);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        idle();
        assertEquals("no retry before 30 s", 1, server.requests("/beacon").size());
        // When the 30th second passes, the retried request is answered this time and fills the
        // database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);
    }

    @Test
    public void actionTypes() throws Exception {
        // A beacon built from a bundle holding only its UUID is enough to broadcast a state;
        // action() adds hit and click URLs that point at the local server.
        Beacon beacon = Beacon.fromBundle(new Intent().putExtra("beacon_uuid", UUID_1).getExtras());
        // A web link opens in the ad activity, an intent runs at once; both fetch the hit URL.
        broadcastState(beacon, action(4, "https://matchdaily.example/beacon"));
        // The first startedActivity checks that the ad activity was started. Running that activity
        // through setup is what starts the link's activity, which is picked up next.
        Robolectric.buildActivity(BeaconAdActivity.class, startedActivity(BeaconAdActivity.class)).setup();
        assertEquals("https://matchdaily.example/beacon", startedActivity(null).getDataString());
        broadcastState(beacon, action(6, "sport://beacon"));
        assertEquals("sport://beacon", startedActivity(null).getDataString());
        // Each of the two actions that start something fetches its hit URL once, which gives two
        // /hit requests.
        assertEquals(2, awaitRequests("/hit", 2).size());

        // An image, an unknown type or another app's action starts nothing.
        broadcastState(beacon, action(2, "image"));
        broadcastState(beacon, action(9, "unknown"));
        broadcastState(beacon, action(1, "Welcome").put("app_id", "com.example.other"));
        // Draining every started activity shows that the last three broadcasts started nothing
        // except, possibly, the app's launch intent.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            assertEquals("only the app is launched", AppUtils.getLaunchIntent(app).getComponent(),
                    shadowOf(app).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void htmlSplashAd() throws Exception {
        Beacon beacon = Beacon.fromBundle(new Intent().putExtra("beacon_uuid", UUID_1).getExtras());
        // The assertions below show the meaning of these fields: show 5 closes the ad after 5 s,
        // and show_close_button 0 leaves the close button GONE.
        JSONObject ad = new JSONObject().put("body", "<p id='adrad42'>Ad</p>").put("show", 5).put("show_close_button", 0);
        broadcastState(beacon, action(5, null).put("app_notification", ad));
        SplashAd splash = loadSplash(startedActivity(BeaconAdActivity.class));
        // The body is wrapped in an HTML document before it is loaded, so the loaded data starts
        // with the doctype and the html and body tags, followed by the body.
        assertTrue(shadowOf(splash.webView).getLastLoadData().data.startsWith("<!DOCTYPE html><html><body><p id='adrad42'>"));
        assertEquals(View.GONE, splash.closeButton.getVisibility());
        assertTrue(splash.dialog.isShowing());
        // Advancing the looper 5 s fires the close, after which the splash has set its dialog
        // field to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("closed after its 5 s", splash.dialog);

        // The page closes it through the JS bridge.
        broadcastState(beacon, action(5, null).put("app_notification", ad.put("show", 0)));
        splash = loadSplash(startedActivity(BeaconAdActivity.class));
        JsBridge bridge = (JsBridge) shadowOf(splash.webView).getJavascriptInterface("dorratraSDK");
        // A get with block leaves the dialog showing after the looper runs. A get with none then
        // closes it, leaving the dialog either null or dismissed.
        bridge.get("block");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.dialog.isShowing());
        bridge.get("none");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.dialog != null && splash.dialog.isShowing());
    }

    /**
     * Parses the action the way the SDK parses server JSON, broadcasts it, then idles so the SDK's
     * pool tasks and main-looper posts have run before the test checks what they started.
     */
    void broadcastState(Beacon beacon, JSONObject action) throws Exception {
        BeaconScanService.broadcastBeaconState(app, beacon, NotificationAction.fromJson(app, action));
        idle();
    }

    /** The next activity started, skipping the app's own launch. */
    Intent startedActivity(Class<?> type) {
        // The app's launch intent may be started around a broadcast, so it is skipped. A null type
        // returns whatever comes next, which may be null. A given type needs an activity to have
        // been started, and its class is checked.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null && intent.getComponent().equals(AppUtils.getLaunchIntent(app).getComponent())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }
}
