/*
 * Runs a background Bluetooth LE scan as a started and bound service, alternating a scan window
 * with a rest period. startScan opens the beacon database, starts the adapter scan and schedules a
 * StopScanTask after scanTime; scheduleScanRestart queues the next StartScanTask, and
 * processBeacons updates the recent beacons shared through BeaconManager and reports state
 * changes. onCreate, onBind, onStartCommand and onTaskRemoved each stand down when this class is
 * found running under another package. Clients reach it through the Messenger built in onCreate,
 * and onDestroy sets destroyed so no further restart is scheduled.
 */
package com.dorratra.beaconsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *
 * The Scan Service scans for beacons in the background on Android 4.3 and above.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BeaconScanService extends Service {

    // A stop scan action filter.
    protected static final String stopScanAction = BeaconScanService.class.getPackage() + ".ACTION_STOP_LE_SCAN";

    /**
     * Replaced on each startScan; the previous callback is stopped first only when the adapter is
     * also known and BLUETOOTH_ADMIN is granted.
     */
    BeaconLeScanCallback leScanCallback; // The scan callback

    private ScanServiceHandler handler; // Message handler

    /**
     * Created in onCreate only when no duplicate is found, and handed out by onBind.
     */
    Messenger messenger; // Handles client requests

    BluetoothAdapter bluetoothAdapter; // The BluetoothAdapter instance
    /**
     * True while a started scan holds the beacon database open; startScan and onDestroy close the
     * database and clear it.
     */
    boolean scanning = false;

    /**
     * Set in onDestroy; scheduleScanRestart checks it so no StartScanTask is queued once the
     * service is torn down.
     */
    boolean destroyed = false;

    /**
     * Set at the end of onCreate and cleared by the first onStartCommand, so the watcher and the
     * initial handler message start once per created instance.
     */
    private boolean firstStart = false;

    /**
     * Caches a positive result of isAnotherInstanceRunning; once true it stays true for the life
     * of this object and the running-service list is not queried again.
     */
    private boolean duplicateFound;

    /**
     * Overwritten by applyScanTimes on every startScan: 1000 ms scan and 4000 ms rest normally,
     * 2500 ms and 597500 ms in power-saving mode.
     */
    private int scanTime = 1000; // ms, the scan duration

    int restTime = 4000; // ms

    /**
     * Stays 30000 in both modes; updateBeaconState resets a beacon not seen for longer than this.
     */
    private int beaconTimeout = 30000; // ms, timeout after which an undetected beacon is reset.

    // The stop scan broadcast receiver.
    private StopReceiver receiver;

    /**
     * Estimates the distance to a beacon from a signal value relative to the beacon's reference value.
     * @param txPower reference value of the beacon
     * @param rssi measured signal value
     * @return the estimated distance, or -1 if it cannot be calculated
     */
    private double estimateDistance(int txPower, double rssi) {

        // -1 comes back unchanged when txPower or rssi is 0, or when rssi is exactly -1.
        double distance = -1.0;

        if (txPower != 0 && rssi != 0 && rssi != -1) {

            // Both values are normally negative, so the ratio is positive, and below 1 means the
            // signal is stronger than the reference. Example: rssi -50 over txPower -59 gives
            // 0.847, and 0.847 to the tenth power is about 0.19.
            distance = rssi / txPower;

            if (distance < 1.0) {

                distance = Math.pow(distance, 10.0);

            } else {

                // Example: rssi -65 over txPower -59 gives 1.102; 1.102 to the power 7.7095 is
                // about 2.11, times 0.89976 is 1.90, plus 0.111 gives about 2.01.
                distance = (0.89976) * Math.pow(distance, 7.7095) + 0.111;
            }
        }

        return distance;
    }

    final SdkContext getSdkContext() {

        return SdkContext.getInstance(this);
    }

    /**
     * Queues the next scan cycle after timeoutMs unless the service is destroyed. The 1029 flag is
     * cleared before the StartScanTask carrying 1027 and 1029 is scheduled; the lock on the
     * service is the same one startScan holds while it sets the 1028 and 1029 flags, so the two
     * never interleave.
     */
    void scheduleScanRestart(int timeoutMs) {

        if (!destroyed) {

            synchronized(this) {

                TaskExecutor.getInstance().setTaskActive(-1, 1029, false);
                TaskExecutor.getInstance().schedule(new StartScanTask(this, 1027, 1029), timeoutMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * The "dorratra.beacon.receiver.state" action is limited to action.appId.
     * BeaconManager.handleBroadcast acts on it only when appId matches the receiving package,
     * launching the app if no activity is tracked and then opening BeaconAdActivity or executing
     * the action.
     */
    protected static void broadcastBeaconState(Context context, Beacon beacon, NotificationAction action) {

        Intent actionIntent = new Intent("dorratra.beacon.receiver.state");
        actionIntent.setPackage(action.appId);
        actionIntent.putExtra("beacon_name", beacon.beaconName);
        actionIntent.putExtra("beacon_uuid", beacon.uuid);
        actionIntent.putExtra("beacon_major", beacon.major);
        actionIntent.putExtra("beacon_minor", beacon.minor);
        actionIntent.putExtra("beacon_state", beacon.state);

        actionIntent.putExtras(action.toBundle());

        context.sendBroadcast(actionIntent);
    }

    /**
     * Rebuilds an intent for this service class in packageName with request code 0, as
     * onTaskRemoved does. PendingIntent matching ignores extras, so the package and class name
     * alone must agree for the cancel to reach the armed alarm.
     */
    static void cancelRestartAlarm(Context context, String packageName) {

        String serviceName = BeaconScanService.class.getName();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent();
        alarmIntent.setComponent(new ComponentName(packageName, serviceName));
        alarmIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

        PendingIntent restartIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        // Failures from the alarm service are only logged, so callers such as
        // BeaconManager.startScanService carry on and bind.
        try {

            alarmManager.cancel(restartIntent);
            restartIntent.cancel();

        } catch (Exception e) {

            BeaconLog.logError(e.getMessage());
        }
    }

    /**
     * The beacon goes to NetworkClient.sendBeaconAction for packageId, together with a
     * BeaconActionHandler built on the same context and beacon.
     */
    protected static void notifyBeaconStateChanged(Context context, String packageId, Beacon beacon) {

        BeaconLog.logInfo("Beacon state changed " + beacon.toString());

        NetworkClient.sendBeaconAction(context, packageId, beacon, new BeaconActionHandler(context, beacon));
    }

    /**
     * Recomputes one beacon's distance and state after a scan cycle. States -1, -2 and 0 are first
     * promoted to 1. The beacon then drops back to 0, with samples, txPower and average cleared,
     * if it is older than beaconTimeout, or if foundNewBeacons is true and its state is 1 at that
     * point, which includes beacons just promoted. Other state values are kept unless timed out.
     * Any difference from the state on entry triggers notifyBeaconStateChanged.
     */
    private void updateBeaconState(Beacon beacon, boolean foundNewBeacons) {

        if (beacon == null || getBaseContext() == null) {

            BeaconLog.logWarning("Error: beacon == null or context == null");
            return;
        }

        double distance = -1.0f;

        // The averaged signal is preferred; latestRssi is used only while averageRssi is -1.
        if (beacon.averageRssi != -1) {

            distance = estimateDistance(beacon.txPower, beacon.averageRssi);

        } else {

            distance = estimateDistance(beacon.txPower, beacon.latestRssi());
        }

        int previousState = beacon.state;

        if (beacon.state == -1 || beacon.state == -2 || beacon.state == 0) {

            beacon.state = 1;
        }

        // If the beacon is not detected within the defined timeout, reset the beacon state.
        if (TaskExecutor.currentTimeMillis() - beacon.timestamp > beaconTimeout || (foundNewBeacons && beacon.state == 1)) {

            distance = -1.0f;

            beacon.state = 0;
            beacon.txPower = 0;
            beacon.clearSamples();
            beacon.averageRssi = -1;
        }

        // Check to see if this beacon is present in this scan.
        if (TaskExecutor.currentTimeMillis() - beacon.timestamp > scanTime + restTime && !foundNewBeacons) {

            BeaconLog.logInfo("Beacon not detected in this scan: beaconId:" + beacon.beaconId + ", uuid:" + beacon.uuid + ", maj:" + beacon.major
                    + ", min:" + beacon.minor + ", distance:" + String.format("%.2f", distance) + ", " + beacon.getStateName());

        } else {

            BeaconLog.logInfo("Beacon detected: beaconId:" + beacon.beaconId + ", uuid:" + beacon.uuid + ", maj:" + beacon.major + ", min:" + beacon.minor
                    + ", distance:" + String.format("%.2f", distance) + ", " + beacon.getStateName());
        }

        // If the state changed, notify about it.
        if (previousState != beacon.state) {

            switch (beacon.state) {

                case 0:

                    BeaconLog.logError("Device exited beacon region (beacon id:" + beacon.beaconId + ", uuid:" + beacon.uuid + ", maj:" + beacon.major
                            + ", min:" + beacon.minor);

                    break;

                case 1:

                    BeaconLog.logError("Device entered beacon region (beacon id:" + beacon.beaconId + ", uuid:" + beacon.uuid + ", maj:" + beacon.major
                            + ", min:" + beacon.minor);

                    break;
            }

            // This beacon clone will not be modified.
            Beacon beaconClone = new Beacon(beacon);
            // The report is made for the main package from the shared SdkContext package list, not
            // necessarily this service's own package.
            notifyBeaconStateChanged(getBaseContext(), getSdkContext().getPackageList().getMainPackage(), beaconClone);
        }
    }

    /**
     * A ScanWatchdogHandler gets an intent for this service marked ALARM_RESTART_SERVICE_DIED and
     * the alarm manager, and its first message is posted with no delay. Runs once per created
     * instance, from the first onStartCommand.
     */
    private void startWatcher() {

        BeaconLog.logInfo("Starting scan service watcher");

        Intent dogIntent = new Intent(this, BeaconScanService.class);
        dogIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

        AlarmManager dogAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        ScanWatchdogHandler wdHandler = new ScanWatchdogHandler(this, dogIntent, dogAlarmManager);
        wdHandler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * Runs updateBeaconState on every recent beacon held by BeaconManager, then removes those
     * whose state is no longer 1. Removals are gathered first and applied after the loop, since
     * removing from the list being iterated would throw. If the list changes during the first
     * loop, the ConcurrentModificationException is caught and the pass ends before anything is
     * removed.
     */
    final void processBeacons(boolean foundNewBeacons) {

        try {

            List beaconList = BeaconManager.getInstance().getBeacons();

            if (beaconList != null) {

                List removed = new ArrayList();

                for (Beacon beacon : (List<Beacon>) beaconList) {

                    updateBeaconState(beacon, foundNewBeacons);

                    if (beacon.state != 1) {

                        removed.add(beacon);
                    }
                }

                // Remove all disappeared beacons from the active beacons.
                for (Beacon beacon : (List<Beacon>) removed) {

                    beaconList.remove(beacon);
                }
            }

        } catch (ConcurrentModificationException e) {
        }
    }

    /**
     * Searches every running service the system reports for this class under a package name other
     * than this one; a match sets duplicateFound.
     */
    private boolean isAnotherInstanceRunning() {

        if (duplicateFound) {

            return true;

        } else {

            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                if (BeaconScanService.class.getName().equals(service.service.getClassName())) {

                    if (!getPackageName().equals(service.service.getPackageName())) {

                        duplicateFound = true;
                    }
                }
            }

            return duplicateFound;
        }
    }

    /**
     * Starts the scan task. The task is added in the thread pool as an asynchronous runnable.
     */
    final void startScanTask() {

        TaskExecutor.getInstance().execute(new ScanRunnable(this));
    }

    /**
     * Starts the scanning on version 4.3 or above.
     */
    @SuppressLint("NewApi")
    final void startScan() {

        // If the device does not support Bluetooth LE, do nothing!
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            // Returns before any task flag is touched or any stop task is scheduled.
            return;
        }

        synchronized (this) {

            // A callback from the previous cycle is stopped before the adapter and callback are
            // replaced; stopping needs BLUETOOTH_ADMIN, and without it the old references are
            // simply overwritten below.
            if (bluetoothAdapter != null && leScanCallback != null && AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN)) {

                bluetoothAdapter.stopLeScan(leScanCallback);
                bluetoothAdapter = null;
                leScanCallback = null;

            } else if (bluetoothAdapter != null && leScanCallback == null && AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN)) {

                final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                manager.getAdapter().stopLeScan(leScanCallback);
                leScanCallback = null;
            }

            // The database is closed here and opened again below only when a scan actually starts,
            // so a cycle that cannot scan leaves it closed.
            if (scanning) {

                BeaconDatabase.getInstance(getApplicationContext()).close();
                scanning = false;
            }

            // Obtains the BluetoothManager for BLE
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            leScanCallback = new BeaconLeScanCallback(getApplicationContext(), BeaconDatabase.getInstance(getApplicationContext()));

            boolean shouldStartInterval = false;

            // Lacking any of the three permissions leaves the adapter idle and shouldStartInterval
            // false, so no StopScanTask is scheduled.
            if (!AppUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    || !AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH)
                    || !AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN)) {

            } else if (leScanCallback != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                shouldStartInterval = true;
                BeaconLog.logInfo("Start scan ( time: " + scanTime + ")");

                // The scanning flag pairs each open with one close, either at the next startScan
                // or in onDestroy.
                if (!scanning) {

                    scanning = true;
                    BeaconDatabase.getInstance(getApplicationContext()).open();
                }

                try {

                    bluetoothAdapter.startLeScan(leScanCallback);

                } catch (Exception e) {

                    // On failure the adapter and callback are rebuilt, the callback from the base
                    // context, and the scan is tried once more; an exception from this retry is
                    // not caught and leaves startScan.
                    final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = manager.getAdapter();

                    leScanCallback = new BeaconLeScanCallback(getBaseContext(), BeaconDatabase.getInstance(getApplicationContext()));

                    bluetoothAdapter.startLeScan(leScanCallback);
                }

            } else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {

                BeaconLog.logInfo("Bluetooth is turned off");
            }

            // Runs after the "Start scan" log, so the logged scanTime is the value from before
            // this update, while the StopScanTask below uses the updated one.
            applyScanTimes(isPowerSavingModeActive());

            // Example: in normal mode the stop task fires 1000 ms after the scan starts; in
            // power-saving mode after 2500 ms.
            if (shouldStartInterval) {

                StopScanTask stopScanRunnable = new StopScanTask(BeaconScanService.this, 1027, 1028);

                TaskExecutor.getInstance().setTaskActive(-1, 1028, true);
                TaskExecutor.getInstance().schedule(stopScanRunnable, scanTime, TimeUnit.MILLISECONDS);

            } else {

                // When no scan started, both the 1028 and 1029 flags are cleared.
                TaskExecutor.getInstance().setTaskActive(-1, 1028, false);
                TaskExecutor.getInstance().setTaskActive(-1, 1029, false);
            }
        }
    }

    /**
     * Power saving applies only when every package in the shared package list has no running
     * process and its "isPowerSavingModeActivated" setting parses as true. A missing value parses
     * as false, so one package without the setting keeps normal mode; an empty package list yields
     * true.
     */
    private boolean isPowerSavingModeActive() {

        HashMap<String, String> values = getSdkContext().getSettings().getGroup("isPowerSavingModeActivated");

        for (String packageId : (ArrayList<String>) getSdkContext().getPackageList().getPackageNames()) {

            // Any listed package with a running process ends the check at once in favour of normal
            // mode.
            if (AppUtils.isProcessRunning(getBaseContext(), packageId)) {
                
                return false;
            }

            String value = values.get(packageId);
            boolean isActive = false;

            try {

                isActive = Boolean.parseBoolean(value);

            } catch (Exception e) {

                isActive = false;
            }

            if (!isActive) {

                return false;
            }
        }

        return true;
    }

    /**
     * Changes the three timings only when they differ from the target set, so the log line marks a
     * real mode switch. Example: power saving gives a 2500 ms scan plus 597500 ms rest, a 600000
     * ms cycle of ten minutes; normal mode gives a 5000 ms cycle.
     */
    protected void applyScanTimes(boolean isInPowerSaveMode) {

        if (isInPowerSaveMode) {

            if (scanTime != 2500 || restTime != 597500 || beaconTimeout != 30000) {

                scanTime = 2500;
                restTime = 597500;
                beaconTimeout = 30000;

                BeaconLog.logInfo("Change scan and rest times (save mode)");
            }

        } else {

            if (scanTime != 1000 || restTime != 4000 || beaconTimeout != 30000) {

                scanTime = 1000;
                restTime = 4000;
                beaconTimeout = 30000;

                BeaconLog.logInfo("Change scan and rest times (normal mode)");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A duplicate returns a null binder, so clients cannot bind to that copy.
        if (isAnotherInstanceRunning()) {

            return null;

        } else {

            return messenger.getBinder();
        }
    }

    @Override
    public void onCreate() {

        BeaconLog.logInfo("Create Scan Service");

        // A duplicate stops itself before the handler, receiver or messenger is created, leaving
        // them null.
        if (isAnotherInstanceRunning()) {

            stopService(new Intent(this, BeaconScanService.class));

        } else {

            // Create and start a new HandlerThread.
            HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            // The handler built on this thread receives the start message that the first
            // onStartCommand posts.
            thread.start();

            // Get the HandlerThread's Looper and use it for our Handler
            Looper serviceLooper = thread.getLooper();
            handler = new ScanServiceHandler(this, serviceLooper);

            // The null check keeps the receivers from being registered twice on one instance.
            if (receiver == null) {

                receiver = new StopReceiver(this);

                IntentFilter filter = new IntentFilter(stopScanAction);
                // Since API 33 a receiver for non-system broadcasts must declare an export flag;
                // this one is exported so other packages can send stopScanAction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(receiver, filter);
                }

                // Listen to changes on bluetooth adapter
                IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, btStateFilter);
            }

            firstStart = true;

            ClientRequestListener requestListener = new ScanServiceCallback(this); // Listens for client messages
            messenger = new Messenger(new IncomingMessageHandler(requestListener));

            // Every create that is not a duplicate switches the shared beacon updater to
            // power-saving mode.
            getSdkContext().getBeaconUpdater().setPowerSavingMode(true);
        }
    }

    @Override
    public void onDestroy() {

        BeaconLog.logInfo("Destroy Scan Service");

        // Same teardown as at the start of startScan.
        if (bluetoothAdapter != null && leScanCallback != null && AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN)) {

            bluetoothAdapter.stopLeScan(leScanCallback);
            bluetoothAdapter = null;
            leScanCallback = null;

        } else if (bluetoothAdapter != null && leScanCallback == null && AppUtils.hasPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN)) {

            final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            manager.getAdapter().stopLeScan(leScanCallback);
            leScanCallback = null;
        }

        if (scanning) {

            BeaconDatabase.getInstance(getApplicationContext()).close();
            scanning = false;
        }

        // With destroyed set next, scheduleScanRestart queues no further scan.
        TaskExecutor.getInstance().setTaskActive(1027, 1027, false);
        destroyed = true;

        // In a duplicate instance receiver is null and skipped, but bluetoothStateReceiver is
        // always non-null, so unregistering it throws and is absorbed below.
        try {

            if (receiver != null) {
                
                unregisterReceiver(receiver);
            }

            if (bluetoothStateReceiver != null) {
                
                unregisterReceiver(bluetoothStateReceiver);
            }

        } catch (java.lang.IllegalArgumentException e) {
            // Thrown if a receiver was not registered; disregarded.
        }

        BeaconLog.logInfo("Destroy BeaconScanService");

        CrashLogger.getInstance().stopSaver();
        CrashLogger.getInstance().flush();

        if (handler != null) {

            // quitSafely runs messages already due, drops later ones, and then ends the
            // HandlerThread started in onCreate.
            handler.getLooper().quitSafely();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Because duplicateFound is cached, an instance that stood down in onCreate also takes
        // this branch, so handler is never used while null.
        if (isAnotherInstanceRunning()) {

            stopSelf(startId);

            BeaconLog.logWarning("Stopping duplicate scan service task");

            return START_NOT_STICKY;

        } else {

            // Every start request reaches here; firstStart limits the watcher, start message and
            // debug flag copy to the first one after onCreate.
            if (firstStart) {

                BeaconLog.logInfo("Start Scan Service");

                startWatcher();

                Message msg = handler.obtainMessage();
                // The start id travels to the handler in arg1.
                msg.arg1 = startId;

                handler.sendMessage(msg);

                // BeaconManager.monitoring takes the saved debug setting, which
                // BeaconManager.isLoggingEnabled falls back to when it has no context.
                BeaconManager.getInstance().monitoring = BeaconManager.getInstance().isDebugEnabled(this);

                firstStart = false;

            }
        }

        // Sticky so the system recreates the service after killing it; a duplicate returns
        // NOT_STICKY above so it is not recreated.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Only the instance doing the scanning arms a restart; a duplicate neither arms one nor
        // calls super.
        if (!isAnotherInstanceRunning()) {

            Intent restartService = new Intent(this, BeaconScanService.class);
            restartService.putExtra("ALARM_RESTART_SERVICE_DIED", true);
            restartService.putExtra("ALARM_RESTART_SERVICE_DIED_SOURCE", "onTaskRemoved");

            AlarmManager restartServiceAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // cancelRestartAlarm rebuilds this same component with request code 0, which lets it
            // cancel this alarm.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartService, PendingIntent.FLAG_IMMUTABLE);

            //restart the service in about 2 seconds
            restartServiceAlarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000L, pendingIntent);

            super.onTaskRemoved(rootIntent);
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this is set when
     * onCreate registers it even though it is declared last.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

}
