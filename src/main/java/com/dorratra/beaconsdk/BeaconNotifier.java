/*
 * Delivers beacon events in three ways: a broadcast to a named app, a broadcast of the in-range
 * list to this app, and system notifications whose tap starts BeaconNotificationService. The
 * action broadcast and the notification intent carry the same beacon extras (name, uuid, major,
 * minor, state), followed by the action's bundle. Notifications rotate through a small pool of ids
 * kept in static state.
 */
package com.dorratra.beaconsdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

class BeaconNotifier {

	/**
	 * Slot for the next notification. It cycles through 0 to notificationIdLimit-1, so with 5
	 * slots the sixth notification replaces the first.
	 */
	private static int notificationId = 0;
	private static int notificationIdLimit = 5;
	
	protected static void sendBeaconBroadcast(Context context, Beacon beacon,
			NotificationAction notificationAction) {

		// setPackage limits delivery to receivers in the action's app.
		Intent intent = new Intent("dorratra.beacon.receiver.notificationdata");
		intent.setPackage(notificationAction.appId);

		Bundle data = new Bundle();
		data.putString("beacon_name", beacon.beaconName);
		data.putString("beacon_uuid", beacon.uuid);
		data.putInt("beacon_major", beacon.major);
		data.putInt("beacon_minor", beacon.minor);
		data.putInt("beacon_state", beacon.state);
		intent.putExtras(data);

		// Added after the beacon extras, so any key the action bundle shares with them overwrites
		// the beacon value.
		intent.putExtras(notificationAction.toBundle());

		BeaconLog.logInfo("Send broadcast for beacon: " + beacon.beaconName);
		context.sendBroadcast(intent);

	}

	@SuppressLint("NewApi")
	protected static void showNotification(Context context, Beacon beacon,
			NotificationAction action, String title, String body) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			Intent intent = createNotificationIntent(context, beacon, action);
			if (intent != null) {

				// Tells the service which notification slot the tap came from.
				intent.putExtra("extra_beacon_notification_id", notificationId);

				// Request code 5*id (0, 5, 10, 15, 20) keeps one PendingIntent per slot, so
				// FLAG_UPDATE_CURRENT only refreshes the extras of the same slot.
				PendingIntent pendingIntent = PendingIntent.getService(context, 5 * notificationId,
						intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationManager channelManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					channelManager.createNotificationChannel(new NotificationChannel(
							"beacon_notifications", "Beacon notifications",
							NotificationManager.IMPORTANCE_DEFAULT));
					builder = new Notification.Builder(context, "beacon_notifications");
				} else {
					builder = new Notification.Builder(context);
				}
				builder.setContentTitle(title).setContentText(body)
						.setContentIntent(pendingIntent).setSound(sound);

				try {

					int notificationIcon = BeaconManager.getInstance().getNotificationIcon(context);
					// -1 means no icon was configured, so the app's own icon is used instead.
					if (notificationIcon != -1) {

						builder.setSmallIcon(notificationIcon);

					} else {

						ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
								context.getPackageName(), 0);
						builder.setSmallIcon(appInfo.icon);

					}

					Notification notif = builder.build();

					NotificationManager notifManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					notifManager.notify(notificationId, notif);

					// The id advances only after a successful notify; a missing package info skips
					// both the notify and the advance.
					if (notificationId < notificationIdLimit - 1) {

						notificationId++;

					} else {

						notificationId = 0;

					}
				} catch (PackageManager.NameNotFoundException e) {

					;
					;

				}
			}
		}
	}

	protected static void sendBeaconsInRangeBroadcast(Context context, ArrayList beaconsInRange) {

		Intent intent = new Intent("dorratra.beacon.receiver.beaconsinrangeupdate");
		// Restricted to this app's own receivers.
		intent.setPackage(context.getPackageName());

		Bundle data = new Bundle();
		// Elements must be Parcelable; the raw list is stored as is.
		data.putParcelableArrayList("in_range", beaconsInRange);
		intent.putExtras(data);

		BeaconLog.logInfo("Send broadcast with visible beacons. " + beaconsInRange.size());
		context.sendBroadcast(intent);

	}

	protected static Intent createNotificationIntent(Context context, Beacon beacon,
			NotificationAction action) {

		Intent intent = new Intent(context, BeaconNotificationService.class);

		Bundle data = new Bundle();
		data.putString("beacon_name", beacon.beaconName);
		data.putString("beacon_uuid", beacon.uuid);
		data.putInt("beacon_major", beacon.major);
		data.putInt("beacon_minor", beacon.minor);
		data.putInt("beacon_state", beacon.state);
		intent.putExtras(data);
		intent.putExtras(action.toBundle());

		return intent;

	}

}
