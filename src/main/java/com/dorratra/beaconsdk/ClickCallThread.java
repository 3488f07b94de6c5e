package com.dorratra.beaconsdk;

import android.content.Context;

/**
 * A thread for hitting call urls in the background.
 */
final class ClickCallThread extends Thread {
	final String url;
	final Context context;

	ClickCallThread(String url, Context context) {
		super();
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {

		try {
			BeaconLog.logDebug("Click call: " + url);
			NetworkClient.getUrl(context, url);
		} catch (Exception e) {
			//Do nothing;
		}

	}

}
