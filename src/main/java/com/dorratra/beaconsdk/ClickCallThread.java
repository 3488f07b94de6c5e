package com.dorratra.beaconsdk;

import android.content.Context;

/**
 * A thread for hitting call urls in the background.
 */
final class ClickCallThread extends Thread {
	final String phoneNumber;
	final Context context;

	ClickCallThread(String phoneNumber, Context context) {
		super();
		this.phoneNumber = phoneNumber;
		this.context = context;
	}

	@Override
	public void run() {

		try {
			BeaconLog.logDebug("Click call: " + phoneNumber);
			NetworkClient.getUrl(context, phoneNumber);
		} catch (Exception e) {
			//Do nothing;
		}

	}

}
