/*
 * Grouped task that, when run, sends the beacon broadcast for the action to the action's target
 * app via BeaconNotifier.sendBeaconBroadcast.
 */
package com.dorratra.beaconsdk;

class ShowNotificationTask extends GroupedTask {

	final BeaconActionHandler parent;
	final NotificationAction notificationAction;
	
	ShowNotificationTask(BeaconActionHandler parent, NotificationAction action) {
		this.parent = parent;
		notificationAction = action;
	}

	@Override
	public void run() {
		BeaconNotifier.sendBeaconBroadcast(parent.context, parent.beacon, notificationAction);
	}

}
