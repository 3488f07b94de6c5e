/*
 * Grouped task that empties BeaconManager's active beacon list before starting a scan task, so
 * each scan begins with no known beacons.
 */
package com.dorratra.beaconsdk;

class StartScanTask extends GroupedTask {

	final BeaconScanService scanService;
	
	StartScanTask(BeaconScanService scanService, int groupId, int taskId) {
		super(groupId, taskId);
		this.scanService = scanService;
	}

	@Override
	public void run() {
		BeaconManager.getInstance().getActiveBeacons().clear();
		
        scanService.startScanTask();
	}

}
