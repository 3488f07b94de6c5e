/*
 * Handler on the scan service's looper. For each message it either starts a new scan task or stops
 * the destroyed service, then drops everything still queued.
 */
package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ScanServiceHandler extends Handler {

	final BeaconScanService scanService;
	
	public ScanServiceHandler(BeaconScanService scanService, Looper looper) {
		super(looper);
		this.scanService = scanService;
	}

	@Override
	public void handleMessage(Message msg) {
		BeaconLog.logInfo("Handler Service");
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {	        	        
	        if (!scanService.destroyed) {	            
	            BluetoothManager bluetoothManager = (BluetoothManager) scanService.getSystemService(Context.BLUETOOTH_SERVICE);
	            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
	            
	            // Requires an adapter, the BLUETOOTH permission and Bluetooth switched on;
	            // otherwise nothing starts and no later scan is scheduled from here.
	            if (bluetoothAdapter != null && AppUtils.hasPermission(scanService.getApplicationContext(), android.Manifest.permission.BLUETOOTH) && bluetoothAdapter.isEnabled()) {	            	
	            	// Kick off a new scan
	                scanService.startScanTask();
	            }	            
	        } else {
	        	// msg.arg1 is passed as the start id, so stopSelf only stops the service if that
	        	// was its latest start request.
	        	scanService.stopSelf(msg.arg1);
	        }
	    }
		// Removing all pending messages after each run collapses queued requests into the one just
		// handled.
		removeCallbacksAndMessages(null);
	}
	
}
