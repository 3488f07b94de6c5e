package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a new scan set when Bluetooth is turned on; with Bluetooth off the scan loop ends by itself.
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    final BeaconScanService scanService;

    BluetoothStateReceiver(BeaconScanService scanService) {
        this.scanService = scanService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        BeaconLog.logInfo("Bluetooth state changed: " + state);

        if (state == BluetoothAdapter.STATE_ON && !scanService.destroyed) {
            TaskExecutor.getInstance().cancelTasks(-1, 1028, false);
            TaskExecutor.getInstance().cancelTasks(-1, 1029, false);

            scanService.startScanTask();
        }
    }
}
