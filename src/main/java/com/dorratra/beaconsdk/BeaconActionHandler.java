/*
 * Receives the resolved action for one beacon and queues one of two tasks on TaskExecutor: an
 * in-app broadcast of the beacon state, or the broadcast to the action's target app. An error or a
 * null action only logs a warning.
 */
package com.dorratra.beaconsdk;

import android.content.Context;

final class BeaconActionHandler implements BeaconActionCallback {
	
	final Context context;
	final Beacon beacon;

	BeaconActionHandler(Context context, Beacon beacon) {
		super();
		this.context = context;
		this.beacon = beacon;
	}

	@Override
	public void onResult(final NotificationAction notificationAction, Exception exception) {

		if (exception == null && notificationAction != null) {

			if (notificationAction != null) {

				boolean appRunning = AppUtils.isProcessRunning(context,	notificationAction.appId);
				boolean privateAction = context.getPackageName().equals(notificationAction.appId);
				boolean isForground = BeaconManager.isInForeground(context);

				// The in-app path needs the target process in the foreground and, when the action
				// targets this app, the app itself in the foreground; e.g. an action for this app
				// while isInForeground is false takes the other task.
				if (appRunning && (!privateAction || isForground)) {

					BeaconLog.logDebug("Do action in app");
					TaskExecutor.getInstance().execute(new DoInAppActionTask(this, notificationAction));

				} else {

					BeaconLog.logDebug("Show notification");
					TaskExecutor.getInstance().execute(new ShowNotificationTask(this, notificationAction));
				}
			}

		} else {

			BeaconLog.logWarning("Warning: error beacon action.");

		}

	}
	
}
