package pl.wp.sport.util;

import android.content.Context;
import android.content.Intent;

import pl.wp.sport.service.IntentServiceAlarms;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.service.ServiceDataUpdater;

/**
 * Starts the background services the data depends on. The live socket service always runs (it
 * keeps one socket per live channel and restores the live notifications registered before); the
 * data updater and the rescheduling of stored match alarms run when asked for.
 */
public class DataSyncStarter {

    public static void start(Context context, boolean updateData, boolean rescheduleAlarms) {
        context.startService(new Intent(context, LiveWebSocketService.class));
        if (updateData) {
            context.startService(new Intent(context, ServiceDataUpdater.class));
        }
        if (rescheduleAlarms) {
            context.startService(new Intent(context, IntentServiceAlarms.class));
        }
    }
}
