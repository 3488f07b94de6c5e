package com.dorratra.beaconsdk;

import android.content.Context;

/**
 * A thread for hitting call urls in the background.
 */
final class HitCallThread extends Thread {
	final Context context;
	final String url;

	HitCallThread(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {

		try {

			if (AppUtils.isAppRunning(context)) {
				BeaconLog.logDebug("Hit call: " + url);
				NetworkClient.getUrl(context, url);
			}

		} catch (Exception e) {
			// Do nothing
		}

	}
}
