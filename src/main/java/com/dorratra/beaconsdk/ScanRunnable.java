/*
 * Runnable that calls startScan on the given scan service when run.
 */
package com.dorratra.beaconsdk;

class ScanRunnable implements Runnable {

	final BeaconScanService scanService;
	
	ScanRunnable(BeaconScanService scanService) {
		this.scanService = scanService;
	}
	
	@Override
	public void run() {
		scanService.startScan();
	}
	
}
