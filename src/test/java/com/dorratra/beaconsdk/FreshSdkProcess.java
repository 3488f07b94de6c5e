package com.dorratra.beaconsdk;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric plugin (test scope, for every test): before a test's application is created, the beacon
 * SDK's process-wide statics are cleared, as a new app process has them. Robolectric keeps statics
 * from test to test, so ApplicationSport would otherwise find the SDK started by an earlier test and
 * reuse, or unbind, that test's service connection.
 */
public class FreshSdkProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            for (String[] field : new String[][] {{"BeaconManager", "instance"}, {"SdkContext", "instance"},
                    {"DatabaseHelper", "instance"}, {"TaskExecutor", "instance"}, {"CrashLogger", "instance"}}) {
                Field f = Class.forName("com.dorratra.beaconsdk." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ServiceBridge.service = null;
        ServiceBridge.messenger = null;
        ServiceBridge.bound = false;
        ServiceBridge.pendingCalls.clear();
        CrashLogger.enabled = false;
    }
}
