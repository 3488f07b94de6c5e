/*
 * Receiver tied to one BeaconScanService: when it gets the service's stop-scan action, it marks
 * the service destroyed and stops it, and it ignores any other action.
 */
package com.dorratra.beaconsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopReceiver extends BroadcastReceiver {

    final BeaconScanService service;

    protected StopReceiver(BeaconScanService parent) {
        this.service = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(BeaconScanService.stopScanAction)) {
            BeaconLog.logInfo("Recive: stop action");
            service.destroyed = true;
            service.stopSelf();
        }
    }
}
