package com.dorratra.beaconsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    protected Context appContext; // The application context

    List beacons;

    ArrayList startedActivities;

    private ArrayList activeBeacons;

    // The state of beacon monitoring.
    MonitorState state = MonitorState.STOP;

    // Activity lifecycle callback.
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    // Service intent.
    private Intent serviceIntent;

    // True if beacon monitoring is enabled.
    protected boolean monitoring = false;

    // The static instance.
    private static BeaconManager instance;

    private BeaconManager() {
        // no public constructor available
    }

    /**
     * Get a reference to the shared BeaconManager object for the application.
     *
     * @return the shared instance of BeaconManager available for consumption.
     */
    public static BeaconManager getInstance() {

        if (instance == null) {

            instance = new BeaconManager();
        }

        return instance;
    }

    public static void handleBroadcast(final Context ctx, Intent intent) {

        BeaconLog.logInfo("recive broadcast: " + ctx.getPackageName() + " json: " + intent.getExtras().getString("extra_json_string"));

        ctx.stopService(new Intent(ctx, BeaconNotificationService.class));

        if (intent.getAction().equals("dorratra.beacon.receiver.notificationdata")) {

            try {

                Beacon beacon = Beacon.fromBundle(intent.getExtras());
                NotificationAction action = NotificationAction.fromBundle(ctx, intent.getExtras());

                if (ctx.getPackageName().equalsIgnoreCase(action.appId) && beacon != null) {

                    String notificationTitle = null;

                    int rcAppName = ctx.getApplicationInfo().labelRes;

                    if (rcAppName != 0) {

                        notificationTitle = ctx.getString(rcAppName);
                    }

                    if (notificationTitle != null) {

                        BeaconNotifier.showNotification(ctx, beacon, action, notificationTitle, action.pushNotification);

                    } else {

                        BeaconNotifier.showNotification(ctx, beacon, action, action.pushNotification, null);
                    }
                }

            } catch (Exception e) {

                BeaconLog.logWarning("Error showing notification: " + e);
            }

        } else if (intent.getAction().equals("dorratra.beacon.receiver.state") || intent.getAction().equals("dorratra.beacon.receiver.notification")) {

            BeaconLog.logDebug("Beacon on receive broadcast (" + intent.getAction() + ")");

            try {

                NotificationAction action = NotificationAction.fromBundle(ctx, intent.getExtras());

                if (action.appId.equalsIgnoreCase(ctx.getPackageName())) {

                    if (!isInstanceCreated() || getInstance().startedActivities == null || getInstance().startedActivities.size() == 0) {

                        Intent launch = AppUtils.getLaunchIntent(ctx);

                        if (launch != null) {

                            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(launch);

                        } else {

                            BeaconLog.logWarning("Can't start activity, application may be configured incorrectly.");
                        }
                    }

                    switch (action.actionType) {

                        case Dialog:
                        case HtmlSplashScreen:
                        case WebLink:

                            Intent adIntent = new Intent(ctx, BeaconAdActivity.class);
                            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            adIntent.putExtras(intent.getExtras()); // Forward intent

                            ctx.startActivity(adIntent);
                            break;

                        default:

                            action.execute();
                            break;
                    }
                }

            } catch (Exception e) {
                // Error starting activity or executing the action.
                BeaconLog.logWarning("Error starting activity or executing the action: " + e);
            }
        }
    }

    protected static boolean isInstanceCreated() {

        if (instance == null) {

            return false;
        }

        return true;
    }

    /**
     * Set the application foreground state.
     *
     * @param ctx
     *            the application context.
     * @param state
     *            true if the application is in foreground.
     */
    protected static final void setInForeground(Context ctx, boolean state) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putBoolean("com.dorratra.isInForeground", state);
        editor.apply();
    }

    /**
     * Check if the application is in foreground.
     *
     * @param ctx
     * the application context.
     *
     * @return true if the application is in foreground.
     */
    protected static boolean isInForeground(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean("com.dorratra.isInForeground", false);
    }

    /**
     * Find a beacon in the recent beacons list.
     *
     * @param uuid
     * the uuid of the beacon.
     * @param major
     * the major value.
     * @param minor
     * the minor value.
     * @return the recent beacon if found, otherwise null.
     */
    protected Beacon findBeacon(String uuid, int major, int minor) {

        synchronized (instance) {

            if (beacons == null) {

                beacons = new ArrayList();
            }

            Beacon searchBeacon = new Beacon();
            searchBeacon.uuid = uuid;
            searchBeacon.major = major;
            searchBeacon.minor = minor;

            int index = beacons.indexOf(searchBeacon);

            if (index < 0 || index >= beacons.size()) {

                return null;
            }

            return (Beacon) beacons.get(index);
        }
    }

    /**
     * Initializes BeaconManager on Android version 4.3 and above. This method starts the library's services and
     * updates the beacons data.
     *
     * @param context The Context of the Android application.
     */
    public final void initialize(Context context) {

        // Requires Android 4.3 or above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

            return;
        }

        appContext = context;

        // Set monitoring state to true.
        saveMonitoringState(context, true);

        // Unregister previous life cycle callbacks and register a new one.
        Application app = (Application) context.getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks = new ActivityLifecycleTracker(this));

        // Start the scan service if not already started.
        if (serviceIntent == null && ServiceBridge.service == null) {
            startScanService();
        }

        BeaconLog.logInfo("Updating beacons data...");

        Thread beaconThread = new Thread(new MonitorStarter(this));
        beaconThread.start();
    }

    /**
     * Save the monitoring state in shared preferences.
     *
     * @param context the application context.
     * @param state true if beacon monitoring is enabled to the current application.
     */
    protected final void saveMonitoringState(Context context, boolean state) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("com.dorratra.isMonitoringBeacons", state);
        editor.apply();

        this.monitoring = state;
    }

    /**
     * Adds or replaces a beacon to the recent beacons list. The replaces are done by
     * removing the old object and adding the new one.
     *
     * @param beacon defines the beacon to be added to the recent beacons list.
     */
    protected void addRecentBeacon(Beacon beacon) {

        synchronized (instance) {

            // Make the beacons list if not already made.
            if (beacons == null) {

                beacons = new ArrayList();
            }

            int index = beacons.indexOf(beacon);

            if (index == -1) {

                beacons.add(beacon);

                // If the recent beacons list size is over a hundred, remove the first beacon.
                if (beacons.size() > 100) {

                    beacons.remove(0);
                }

            } else {

                // Remove the element so that it gets replaced.
                beacons.remove(index);
                beacons.add(beacon);
            }
        }
    }

    /**
     * Creates an Intent for the Beacon Scan Service.
     *
     * @param context The Context in which the receiver is running.
     *
     * @return The Intent to be used by the caller to start the service.
     */
    protected Intent createServiceIntent(Context context) {

        serviceIntent = new Intent(context, BeaconScanService.class);
        serviceIntent.setPackage(context.getPackageName());

        return serviceIntent;
    }

    /**
     * Sets debug mode and stores it in shared preferences.
     *
     * @param beaconClient The application context.
     *
     * @param state The value that designates the functional state of the debug mode.
     */
    public final void setDebugEnabled(Context beaconClient, boolean state) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(beaconClient).edit();
        editor.putBoolean("isDebugEnabled", state);
        editor.apply();

        this.monitoring = state;
    }

    /**
     * Adds a beacon to the end of the active beacon list, replacing an equal one.
     *
     * @param beacon The Beacon class reference to be added to the active beacon list.
     */
    public void addActiveBeacon(Beacon beacon) {

        synchronized (instance) {

            if (activeBeacons == null) {

                activeBeacons = new ArrayList();
            }

            if (!activeBeacons.contains(beacon)) {

                activeBeacons.add(beacon);

            } else {

                activeBeacons.remove(beacon);
                activeBeacons.add(beacon);
            }
        }
    }

    /**
     * Starts the Beacon Scan Service if it is not already running and binds to it.
     *
     */
    protected void startScanService() {

        if (!AppUtils.isServiceRunning(appContext, BeaconScanService.class)) {

            serviceIntent = new Intent(appContext, BeaconScanService.class);
            appContext.startService(serviceIntent);
            ServiceBridge.bindService(appContext, serviceIntent, null);

        } else {

            serviceIntent = new Intent(new String(Base64.decode("Y29tLmxpbnRlcmkuYmVhY29uc2RrLkJlYWNvblNjYW5TZXJ2aWNl", Base64.DEFAULT)));

            ActivityManager.RunningServiceInfo info = AppUtils.getRunningServiceInfo(appContext, BeaconScanService.class);

            if (info != null) {

                serviceIntent.setPackage(info.service.getPackageName());

                // Cancel the pending restart alarm
                BeaconScanService.cancelRestartAlarm(appContext, appContext.getPackageName());

                if (serviceIntent != null) {

                    ServiceBridge.bindService(appContext, serviceIntent, null);

                } else {

                    BeaconLog.logWarning("Error: Scan Service not found!");
                }
            }
        }
    }

    /**
     * Sets the battery saving mode for the Beacon Scan Service and makes it update its scan and rest times.
     *
     * @param beaconClient the application context.
     *
     * @param saveMode designates whether or not the battery saving mode is on.
     */
    public final void setPowerSavingMode(Context beaconClient, boolean saveMode) {

        ServiceBridge.sendSetting(beaconClient, "isPowerSavingModeActivated", Boolean.valueOf(saveMode));
        ServiceBridge.changeScanAndRestTimes(beaconClient);
    }

    /**
    * Check if beacon monitoring is enabled for this application.
    *
    * @param context
    * the application context.
    *
    * @return true if beacon monitoring is enabled.
    */
    protected boolean isMonitoringEnabled(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("com.dorratra.isMonitoringBeacons", false);
    }

    /**
     * Get all recent beacons.
     *
     * @return the recent beacons list.
     */
    protected List getBeacons() {

        synchronized (instance) {

            return beacons;
        }
    }

    /**
     * Check if debug mode is enabled.
     *
     * @param context
     * the application context.
     *
     * @return true if debug mode is enabled.
     */
    protected boolean isDebugEnabled(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("isDebugEnabled", false);
    }

    /**
     * Get the saved dialog style resource value.
     *
     * @param context
     * the application context.
     *
     * @return the saved dialog style resource id, or -1 if none is saved.
     */
    protected int getDialogStyle(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("com.dorratra.dialogStyle", -1);
    }

    /**
     * Get the beacon server: the system property "com.dorratra.serverUrl", else the service's host.
     *
     * @return the server URL, with no trailing slash.
     */
    protected static String getServerUrl() {

        return System.getProperty("com.dorratra.serverUrl", "https://a.beaconservice.example");
    }

    /**
     * Returns the array list of active beacons.
     *
     * @return the active beacons list.
     */
    protected ArrayList getActiveBeacons() {

        synchronized (instance) {

            if (activeBeacons == null) {

                activeBeacons = new ArrayList();
            }

            return activeBeacons;
        }
    }

    /**
     * Get the saved notification icon.
     *
     * @param context
     * the application context.
     *
     * @return the notification icon resource id, or -1 if none is saved.
     */
    protected int getNotificationIcon(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("com.dorratra.notificationIcon", -1);
    }

    /**
     * Returns the saved debug setting if the application context is known, otherwise the monitoring flag.
     */
    protected boolean isLoggingEnabled() {

        if (appContext != null) {

            return isDebugEnabled(appContext);
        }

        return monitoring;
    }
}
