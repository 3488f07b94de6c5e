/*
 * Drives the beacon SDK end to end under Robolectric: each test loads beacons or actions into the
 * server, calls start(), then moves the main looper's clock with advance and waits on what the SDK
 * produced. The checks read the shadow Bluetooth adapter, the SDK's beacon database, the server's
 * request log, the shadow notification manager and the started activities. The tests cover the
 * scan cycle and Bluetooth state, syncing the beacon list, enter and exit reports, actions shown
 * as a notification or inside the app, and the power-saving, debug and crash-logging settings.
 */
package com.dorratra.beaconsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dorratra.beaconserver.BeaconServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.stream.Collectors;

/** One test a job of the beacon SDK, from its start with the stand-in server and the shadow adapter. */
public class BeaconJobsTest extends BeaconTestBase {

    @Test
    public void initialiseAndMonitor() {
        // The first scan has to end within 1 s, and 4 s later the next scan cycle is awaited.
        start();
        advance(1000);
        assertFalse("the scan stops after 1 s", scanning());
        advance(4000);
        awaitScanning();

        // The adapter is switched back on and the STATE_ON broadcast is sent, as the system would
        // send it, before scanning is expected to resume.
        shadowOf(adapter).setEnabled(false);
        advance(6000);
        assertFalse("no scan with Bluetooth off", scanning());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        awaitScanning();
    }

    @Test
    public void beaconListFromServer() {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        start();
        // The first sync asks /beacon with ts 0, and the beacon then shows up in the local
        // database under its UUID, major 1 and minor 2.
        assertEquals("0", awaitRequests("/beacon", 1).get(0).query.get("ts"));
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);

        // Later the app comes back: the SDK binds again and asks for what changed since.
        server.putBeacon(APP, 2, "Exit", UUID_1, 1, 3);
        // Stopping one activity and setting up another brings the app back, and the second request
        // carries ts 1 rather than 0 and still delivers the beacon added since.
        Robolectric.buildActivity(Activity.class).setup().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("1", awaitRequests("/beacon", 2).get(1).query.get("ts"));
        await(() -> database().findBeacon(UUID_1, 1, 3) != null);
    }

    @Test
    public void beaconSeenAndLost() {
        server.putBeacon(APP, 7, "Entrance", UUID_1, 1, 2);
        start();
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);
        // After one scan second, the advertised beacon is reported to /comm under the server's
        // beacon id 7, not its UUID triple, with mode 1 for entering.
        advertise(ibeacon(UUID_1, 1, 2));
        advance(1000);
        BeaconServer.Request enter = awaitRequests("/comm", 1).get(0);
        assertEquals("7", enter.query.get("beaconid"));
        assertEquals("1", enter.query.get("mode"));

        // With no further advertisements, 31 s later a second /comm request reports mode 0, the
        // beacon lost.
        advance(31000);
        assertEquals("0", awaitRequests("/comm", 2).get(1).query.get("mode"));
    }

    @Test
    public void actionInBackgroundIsANotification() throws Exception {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        server.putAction(APP, 1, 1, action(1, "Welcome").toString());
        start();
        await(() -> database().findBeacon(UUID_1, 1, 2) != null);
        advertise(ibeacon(UUID_1, 1, 2));
        advance(1000);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the SDK has posted exactly one notification for the action.
        await(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come in", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Android 8+ drops a notification without a channel", "beacon_notifications", notification.getChannelId());

        // The tap starts the SDK's notification service, which hands the action back to the app.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Running the notification service with the saved content intent plays the tap, after
        // which the notification must be gone.
        Robolectric.buildService(BeaconNotificationService.class, tap).create().startCommand(0, 1);
        idle();
        assertEquals(0, shadowOf(notifications).size());
        // The ad intent is kept so showDialogAndClick can open BeaconAdActivity with it.
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals("the app is launched first", AppUtils.getLaunchIntent(app).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
        showDialogAndClick(ad);

        // After the process died, the system restarts a sticky service without an intent.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(BeaconNotificationService.class)
                .create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }

    @Test
    public void actionInForegroundRunsInApp() throws Exception {
        server.putBeacon(APP, 1, "Entrance", UUID_1, 1, 2);
        JSONObject ad = new JSONObject().put("body", "<p id='adrad42'>Ad</p>").put("show", 10).put("show_close_button", 1);
        // An action carrying an app_notification object is expected to open as a splash inside the
        // app, because an activity is in the foreground.
        server.putAction(APP, 1, 1, action(5, null).put("app_notification", ad).toString());
        start();
        Robolectric.buildActivity(Activity.class).setup();
        // Waits for both the synced beacon and a running scan, then drains the looper so that scan
        // sees the advertisement.
        await(() -> database().findBeacon(UUID_1, 1, 2) != null && scanning());
        idle();
        advertise(ibeacon(UUID_1, 1, 2));
        advance(1000);

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        SplashAd splash = loadSplash(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.dialog.isShowing());
        // Showing the splash sends one /hit, and the close button must leave no dialog showing.
        assertEquals(1, awaitRequests("/hit", 1).size());
        splash.closeButton.performClick();
        assertFalse(splash.dialog != null && splash.dialog.isShowing());
    }

    @Test
    public void settings() throws Exception {
        start();
        // Nothing is logged under the SDK's tag until debug logging is switched on.
        assertTrue(ShadowLog.getLogsForTag("Dorratra.Beacons").isEmpty());

        // Power saving, with no app of the SDK in the foreground: a 2.5 s scan every 10 minutes.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(APP, 1, new String[] {APP});
        // A cached process importance makes the app count as background, and the old scan callback
        // is kept to detect the restart under the new mode.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        BluetoothAdapter.LeScanCallback first = shadowOf(adapter).getSingleLeScanCallback();
        BeaconManager.getInstance().setPowerSavingMode(app, true);
        await(() -> scanning() && shadowOf(adapter).getSingleLeScanCallback() != first);
        idle();
        // Counting from the restarted scan, it still runs at 2 s (2000) and rests at 5.5 s (2000 +
        // 3500), and idling 600000 - 5500 ms reaches the 10-minute mark and the next scan.
        advance(2000);
        assertTrue("scanning at 2 s", scanning());
        advance(3500);
        assertFalse("resting at 5.5 s", scanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000 - 5500));
        awaitScanning();

        // Debug logging, and crash logging to a file.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashLogger.enabled = true;
        BeaconManager.getInstance().setDebugEnabled(app, true);
        advance(3000);
        assertFalse(ShadowLog.getLogsForTag("Dorratra.Beacons").isEmpty());
        try {
            // The exception thrown on a separate thread reaches the default handler, which must
            // write it to a file under the logs directory on external storage.
            Thread crashing = new Thread(() -> { throw new IllegalStateException("beacon crash"); });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        File logs = new File(Environment.getExternalStorageDirectory(), "examplecorp_logs");
        // Every regular file under that directory is read as UTF-8 and joined, so the check does
        // not depend on the log file's name.
        String written = Files.walk(logs.toPath()).filter(Files::isRegularFile).map(path -> {
            try {
                return new String(Files.readAllBytes(path), "UTF-8");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.joining());
        assertTrue(written.contains("beacon crash"));
    }

    /**
     * Opens BeaconAdActivity with the ad intent and checks that the dialog shows the action text,
     * that a /hit is sent on display and a /click on the positive button, and that the activity
     * then finishes.
     */
    void showDialogAndClick(Intent adIntent) {
        Activity activity = Robolectric.buildActivity(BeaconAdActivity.class, adIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", shadowOf(dialog).getMessage().toString());
        awaitRequests("/hit", 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequests("/click", 1);
        assertTrue(activity.isFinishing());
    }
}
