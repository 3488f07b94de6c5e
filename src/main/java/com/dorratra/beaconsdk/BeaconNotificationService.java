/*
 * Cancels the notification whose id arrives in "extra_beacon_notification_id", when one is given,
 * and rebroadcasts all the intent's extras to a receiver action limited to this app's own package.
 * The service cannot be bound and keeps no state between starts.
 */
package com.dorratra.beaconsdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BeaconNotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {        
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// A sticky restart after the process died brings no intent, so there is nothing to forward.
		if (intent == null)
			return START_NOT_STICKY;
		// -1 means there is no notification to cancel.
		int noti_id = intent.getIntExtra("extra_beacon_notification_id", -1);
		if(noti_id!=-1){
			NotificationManager notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(noti_id);
			BeaconLog.logDebug("Start beacon notification service ("+noti_id+")");
		}else
			BeaconLog.logDebug("Start beacon notification service");
		
		
		Intent receiver = new Intent("dorratra.beacon.receiver.notification");
		// setPackage limits delivery of the broadcast to receivers inside this app.
		receiver.setPackage(getPackageName());
		receiver.putExtras(intent.getExtras());
		getBaseContext().sendBroadcast(receiver);
		
		return super.onStartCommand(intent, flags, startId);
	}
}
