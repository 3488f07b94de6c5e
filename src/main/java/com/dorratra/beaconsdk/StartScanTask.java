package com.dorratra.beaconsdk;

class StartScanTask extends GroupedTask {

	final BeaconScanService scanService;
	
	StartScanTask(BeaconScanService scanService, int taskId, int groupId) {
		super(taskId, groupId);
		this.scanService = scanService;
	}

	@Override
	public void run() {
		BeaconManager.getInstance().getActiveBeacons().clear();
		
        scanService.startScanTask();
	}

}
