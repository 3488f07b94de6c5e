package com.dorratra.beaconsdk;

class ConnectionRetryTask implements Runnable {

	final ScanServiceConnection connection;
	
	ConnectionRetryTask(ScanServiceConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public void run() {
		// This is called when the connection with the service has been unexpectedly lost
		// Restart the service
		if (BeaconManager.getInstance().isMonitoringEnabled(connection.context)) {
			try {					
				BeaconManager.getInstance().startScanService();
			} catch (Exception e) {}
		}
	}
	
}
