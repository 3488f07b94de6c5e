/*
 * Keeps the scan service alive. Each message disables the monitor, sets a one-shot alarm 5 minutes
 * (300000 ms) ahead that sends watchdogIntent to the service, and reposts itself after 2 minutes
 * (120000 ms). As long as the handler keeps running, the alarm keeps being pushed forward, and it
 * fires only once the handler stops.
 */
package com.dorratra.beaconsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class ScanWatchdogHandler extends Handler {

	final BeaconScanService scanService;
	final Intent watchdogIntent;
	final AlarmManager alarmManager;
	
	ScanWatchdogHandler(BeaconScanService scanService, Intent watchdogIntent, AlarmManager alarmManager) {
		this.scanService = scanService;
		this.watchdogIntent = watchdogIntent;		
		this.alarmManager = alarmManager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Bump the scheduler to keep the scan service running
		BeaconLog.logInfo("Reshedule scan service watcher task");
		scanService.getSdkContext().getMonitor().setEnabled(false);

		// The same request code and intent give the same PendingIntent each time, so set replaces
		// the earlier alarm rather than adding another.
		PendingIntent wPIntent = PendingIntent.getService(scanService.getApplicationContext(), 0, watchdogIntent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
			(SystemClock.elapsedRealtime()+(1000*60*5)),
			wPIntent);	
		
		sendEmptyMessageDelayed(0, 1000*60*2);		
	}
	
}
