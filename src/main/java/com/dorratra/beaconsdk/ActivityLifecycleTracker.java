/*
 * Tracks the app's activities for a BeaconManager. Resume and pause set the foreground flag and
 * ask the scan service to change its scan and rest times. Start and stop keep a list of started
 * activity class names in the owner. A start launches the scan service when no connection exists.
 * Each stop unbinds any connection, and once the list is empty the crash logger is stopped and
 * flushed.
 */
package com.dorratra.beaconsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * BeaconManager whose startedActivities list and startScanService this tracker drives.
     */
    final BeaconManager owner;

    ActivityLifecycleTracker(BeaconManager parent) {
        owner = parent;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BeaconManager.setInForeground(activity, true);
        ServiceBridge.changeScanAndRestTimes(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BeaconManager.setInForeground(activity, false);
        ServiceBridge.changeScanAndRestTimes(activity);
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @SuppressWarnings("unused")
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (owner.startedActivities == null) {
            owner.startedActivities = new ArrayList<>();
        }
        // Names are stored, not instances, so two started instances of one class add two equal
        // entries, and each stop removes one of them.
        owner.startedActivities.add(activity.getClass().getName());
        if (ServiceBridge.service == null) {
            owner.startScanService();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityStopped(Activity activity)
    {
        if (owner.startedActivities == null) {
            owner.startedActivities = new ArrayList<>();
        }
        owner.startedActivities.remove(activity.getClass().getName());
        // Unbinding clears ServiceBridge's connection fields, so the next start or settings call
        // binds again.
        if (ServiceBridge.service != null) {
            try {
                ServiceBridge.unbindService(activity);
            } catch (Exception ignored) {}
        }
        // An empty list means no activity of the app is started, and that is treated as leaving
        // the app.
        if (owner.startedActivities.size() == 0) {
            BeaconLog.logInfo("Exit from application");
            CrashLogger.getInstance().stopSaver();
            CrashLogger.getInstance().flush();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
