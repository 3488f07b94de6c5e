package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.HashSet;

/**
 * The scan side's record of the devices heard: open while a scan runs, its count logged when the
 * scan closes it.
 */
class BeaconDatabase {

    private static BeaconDatabase instance;

    private final HashSet<String> devices = new HashSet<String>();

    private boolean open = false;

    static synchronized BeaconDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconDatabase();
        }
        return instance;
    }

    synchronized void open() {
        devices.clear();
        open = true;
    }

    synchronized void close() {
        if (open) {
            BeaconLog.logDebug("Devices heard in this scan: " + devices.size());
        }
        open = false;
    }

    /**
     * Records every advertising device while the scan is open, beacon or not.
     */
    synchronized void onDeviceDiscovered(BluetoothDevice device, BeaconLeScanCallback callback) {
        if (open && device != null) {
            devices.add(device.getAddress());
        }
    }
}
