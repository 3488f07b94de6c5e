package com.dorratra.beaconsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorratra.beaconserver.BeaconServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import pl.wp.sport.AppTestBase;

/**
 * The device and the beacon server the SDK's tests run against: Robolectric's shadow Bluetooth
 * adapter with LE and the scan permissions granted, and the stand-in server the SDK is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeaconTestBase {

    static final String APP = "pl.wp.sport";
    static final String UUID_1 = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    BeaconServer server;
    String serverSetting;
    Application app;
    BluetoothAdapter adapter;

    @Before
    public void setUpDevice() throws Exception {
        server = new BeaconServer(0);
        serverSetting = System.setProperty("com.dorratra.serverUrl", server.getBaseUrl());

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void stopServer() {
        server.close();
        if (serverSetting != null) {
            System.setProperty("com.dorratra.serverUrl", serverSetting);
        }
    }

    /** The SDK as ApplicationSport started it, with its scan service started as the system would. */
    BeaconScanService start() {
        idle();
        BeaconScanService service = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof BluetoothStateReceiver) {
                service = ((BluetoothStateReceiver) wrapper.broadcastReceiver).scanService;
            }
        }
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        awaitScanning();
        return service;
    }

    /** Waits for a scan to start, and for the SDK to have scheduled its end. */
    void awaitScanning() {
        await(this::scanning);
        idle();
    }

    boolean scanning() {
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** Hands an advertisement to the SDK's scan callback, as the adapter does for a device in range. */
    void advertise(byte[] record) {
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, record);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with the 0x02 0x15 prefix at 7. */
    static byte[] ibeacon(String uuid, int major, int minor) {
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        UUID id = UUID.fromString(uuid);
        record.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        return record.array();
    }

    /** Lets the clock run, step by step so that the tasks the SDK's threads schedule keep up. */
    void advance(long millis) {
        for (long done = 0; done < millis; done += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, millis - done)));
            idle();
        }
    }

    /**
     * Runs the main looper until the SDK's pool is idle too: no task queued or running, no pool thread
     * starting or between tasks.
     */
    void idle() {
        TaskExecutor pool = TaskExecutor.getInstance();
        await(() -> pool.getQueue().isEmpty() && pool.getActiveCount() == 0 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("BeaconSdk-task") && t.getState() != Thread.State.WAITING
                        && t.getState() != Thread.State.TIMED_WAITING && t.getState() != Thread.State.TERMINATED));
    }

    /** Waits for the SDK's threads and the stand-in server, idling the main looper before and after each pause. */
    void await(BooleanSupplier condition) {
        Runnable step = () -> {
            shadowOf(Looper.getMainLooper()).idle();
            AppTestBase.pause();
            shadowOf(Looper.getMainLooper()).idle();
        };
        step.run();
        AppTestBase.until(step, condition);
    }

    /** An action as the server answers it, with hit and click URLs on the stand-in server. */
    JSONObject action(int type, String message) throws Exception {
        return new JSONObject().put("app_id", APP).put("app_notification_type", type).put("app_notification", message)
                .put("push_notification", "Come in").put("hit", server.getBaseUrl() + "/hit")
                .put("click", server.getBaseUrl() + "/click");
    }

    DatabaseHelper database() {
        return SdkContext.getInstance(app).getDatabase();
    }

    /** Opens the ad activity the SDK started and lets its WebView finish loading the splash ad. */
    SplashAd loadSplash(Intent adIntent) throws Exception {
        BeaconAdActivity activity = Robolectric.buildActivity(BeaconAdActivity.class, adIntent).setup().get();
        Field session = BeaconAdActivity.class.getDeclaredField("session");
        session.setAccessible(true);
        SplashAd splash = (SplashAd) session.get(activity);
        idle();
        shadowOf(splash.webView).getWebViewClient().onPageFinished(splash.webView, "about:blank");
        return splash;
    }

    List<BeaconServer.Request> awaitRequests(String path, int count) {
        await(() -> server.requests(path).size() >= count);
        return server.requests(path);
    }
}
