/*
 * Reacts to client requests arriving at the scan service. On connect it sends the SDK token back
 * under message code 16773122. On query it stores the package name as the API key and enables the
 * monitor, and on set it stores the value as a string for that key and package. On disconnect it
 * cancels pending tasks with ids 1028 and 1029, then starts a new scan set if the service is alive
 * and Bluetooth is on and permitted.
 */
package com.dorratra.beaconsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;

class ScanServiceCallback implements ClientRequestListener {
	
	final BeaconScanService scanService;
	
	ScanServiceCallback(BeaconScanService scanService) {
		this.scanService = scanService;
	}
	
	@Override
	public void onConnect(Messenger clientMessenger) {
		if (clientMessenger != null) {
			try {
				// A failed send is only logged; the client gets no other notice.
				clientMessenger.send(Message.obtain(null, 16773122, AppUtils.createBundle(scanService.getSdkContext().getSettings().getSdkToken())));
			} catch (Exception e) {
				BeaconLog.logWarning("Failed to send token to client: " + e);
			}
		}
	}
	
	@Override
	public void onQuery(String packageName, Messenger clientMessenger) {
		scanService.getSdkContext().getSettings().setApiKey(packageName);
		scanService.getSdkContext().getMonitor().setEnabled(true);
	}
	
	@Override
	public void onSet(String packageName, String key, Object value, Messenger clientMessenger) {
		// String.valueOf turns a null value into the string "null".
		scanService.getSdkContext().getSettings().putValue(key, String.valueOf(value), packageName);
	}
	
	@Override
	public void onDisconnect(Messenger clientMessenger) {
		// Locking on the service keeps this cancel-and-restart from interleaving with other code
		// that synchronizes on the same service.
		synchronized (scanService) {
			// Finish any pending scan tasks
			TaskExecutor.getInstance().cancelTasks(-1, 1028, false);
			TaskExecutor.getInstance().cancelTasks(-1, 1029, false);
			
			BluetoothManager bluetoothManager = (BluetoothManager) scanService.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && AppUtils.hasPermission(scanService.getApplicationContext(), android.Manifest.permission.BLUETOOTH)) {	            
	            if (!scanService.destroyed) {	                
	                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {	                	                    
	                    // Kick off a new scan set. 
	                    scanService.startScanTask();	                    
	                }	                
	            }
	        }
	        
		}
		
	}
	
}
