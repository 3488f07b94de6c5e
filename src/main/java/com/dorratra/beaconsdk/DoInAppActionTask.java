/*
 * Grouped task that, when run, passes the handler's context and beacon, along with the action, to
 * BeaconScanService.broadcastBeaconState.
 */
package com.dorratra.beaconsdk;

class DoInAppActionTask extends GroupedTask {

	final BeaconActionHandler parent;
	final NotificationAction notificationAction;
	
	DoInAppActionTask(BeaconActionHandler parent, NotificationAction action) {
		this.parent = parent;
		notificationAction = action;
	}

	@Override
	public void run() {
		BeaconScanService.broadcastBeaconState(parent.context, parent.beacon, notificationAction);
	}
}
