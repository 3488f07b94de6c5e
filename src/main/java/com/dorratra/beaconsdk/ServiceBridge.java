/*
 * Static bridge to the bound scan service. It holds the connection, a Messenger for it and a bound
 * flag, and sends settings and scan-timing requests as Messages. When the messenger isn't ready, a
 * request is queued on the connection's pendingListeners. If no connection exists even after
 * trying to start the scan service, it goes into pendingCalls instead. unbindService clears all
 * three fields, so later calls go back to queuing.
 */
package com.dorratra.beaconsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

class ServiceBridge
{
    protected static ScanServiceConnection service;
    static Messenger messenger;
    static boolean bound;
    /**
     * Raw list of requests made while no connection object existed; both send methods add to it.
     */
    static ArrayList pendingCalls = new ArrayList();

    protected static void unbindService(Context context) {
        // Android throws IllegalArgumentException if this connection isn't registered; the
        // lifecycle tracker's call catches it.
        context.unbindService(service);
        service = null;
        messenger = null;
        bound = false;
    }

    protected static void bindService(Context context, Intent intent, BooleanCallback callback) {
        // The connection is stored before binding, so sendSetting can queue requests on it while
        // the bind is still pending.
        service = new ScanServiceConnection(context, callback);
        context.bindService(intent, service, Context.BIND_AUTO_CREATE);
    }

    protected static void sendSetting(Context context, String setting, Object value)
    {
        if (bound && messenger != null) {
            try {
                Bundle bundle = new Bundle();
                // Each message carries the app's package name, the setting name and a typed value.
                bundle.putString("package_name", context.getApplicationContext().getPackageName());
                bundle.putString("name", setting);
                // Values of any other type, and null, are sent with no value entry.
                if (value instanceof String) {
                    bundle.putString("value", (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt("value", (Integer) value);
                } else if (value instanceof Float) {
                    bundle.putFloat("value", (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble("value", (Double) value);
                } else if (value instanceof Long) {
                    bundle.putLong("value", (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean("value", (Boolean) value);
                }
                final Message msg = Message.obtain(null, 0xFFF004);
                msg.obj = bundle;

                messenger.send(msg);

            } catch (RemoteException e) {
                BeaconLog.logWarning("Could not set setting: " + setting + " (" + context.getApplicationContext().getPackageName() + ")");
            }
        } else {
            // With no connection yet, one attempt is made to start the service; any failure is
            // ignored and the request falls through to a queue.
            if (service == null) {
                try {
                    BeaconManager.getInstance().startScanService();
                } catch (Exception ignored) {}
            }
            // startScanService may or may not have set the connection, so it is checked again.
            if (service != null) {
                BeaconLog.logInfo("Waiting for connection with service");
                service.pendingListeners.add(new ContextValueCallback(context, setting, value));
            } else {
                pendingCalls.add(new PreferenceSetter(context, setting, value));
            }
        }
    }

    /**
     * Same send-or-queue pattern as sendSetting, but the message carries no data.
     */
    protected static void changeScanAndRestTimes(Context context) {
        if (bound && messenger != null) {
            try {
                final Message msg = Message.obtain(null, 0xFFF003);
                messenger.send(msg);

            } catch (RemoteException e) {
                BeaconLog.logWarning("Could not change scan and rest times");
            }
        } else {
            if (service == null) {
                try {
                    BeaconManager.getInstance().startScanService();
                } catch (Exception ignored) {}
            }
            if (service != null) {
                BeaconLog.logInfo("Waiting for connection with service");
                service.pendingListeners.add(new ContextCallback(context));
            } else {
                pendingCalls.add(new ContextCallbackB(context));
            }
        }
    }
}
