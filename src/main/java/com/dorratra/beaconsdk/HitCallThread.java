package com.dorratra.beaconsdk;

import android.content.Context;

/**
 * A thread for hitting call urls in the background.
 */
final class HitCallThread extends Thread {
	final Context context;
	final String phoneNumber;

	HitCallThread(Context context, String phoneNumber) {
		super();
		this.context = context;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void run() {

		try {

			if (AppUtils.isAppRunning(context)) {
				BeaconLog.logDebug("Hit call: " + phoneNumber);
				NetworkClient.getUrl(context, phoneNumber);
			}

		} catch (Exception e) {
			// Do nothing
		}

	}
}
