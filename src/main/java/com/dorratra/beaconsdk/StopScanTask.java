/*
 * Ends one scan cycle on the scan service. It stops the LE scan and clears the adapter and
 * callback fields, closes the beacon database if a scan was running, and processes beacons. It
 * then broadcasts the active beacons to this app and schedules the next scan after restTime.
 */
package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

class StopScanTask extends GroupedTask {

	final BeaconScanService scanService;
	
	StopScanTask(BeaconScanService scanService, int groupId, int taskId) {
		super(groupId, taskId);
		this.scanService = scanService;
	}

	@Override
	public void run() {
        // Both branches require BLUETOOTH_ADMIN; without it the adapter and callback fields stay
        // set and the scan is not stopped here.
        if (scanService.bluetoothAdapter != null && scanService.leScanCallback != null && AppUtils.hasPermission(scanService.getApplicationContext(), android.Manifest.permission.BLUETOOTH_ADMIN)) {
        	// Stop the scan
        	scanService.bluetoothAdapter.stopLeScan(scanService.leScanCallback);
        	
        	scanService.bluetoothAdapter = null;
        	scanService.leScanCallback = null;
        	
        } else if (scanService.bluetoothAdapter != null && scanService.leScanCallback == null && AppUtils.hasPermission(scanService.getApplicationContext(), android.Manifest.permission.BLUETOOTH_ADMIN)) {
			
			BluetoothManager bluetoothManager = (BluetoothManager) scanService.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			
			bluetoothAdapter.stopLeScan(scanService.leScanCallback);
        	
			scanService.leScanCallback = null;			
			scanService.bluetoothAdapter = null;
		}
        // The scanning flag guards the close, so the database is closed once per scan.
        if (scanService.scanning) {
        	// Finally close the database
        	BeaconDatabase.getInstance(scanService.getApplicationContext()).close();
        	
        	scanService.scanning = false;
        }
        
		scanService.processBeacons(false);
		
        BeaconLog.logInfo("Stop scan");
        
    	// Broadcast the beacons currently in range
    	BeaconNotifier.sendBeaconsInRangeBroadcast(scanService.getBaseContext(), BeaconManager.getInstance().getActiveBeacons());            
    	
    	// Schedule the next scan
    	scanService.scheduleScanRestart(scanService.restTime);				        		
	}
		
}
