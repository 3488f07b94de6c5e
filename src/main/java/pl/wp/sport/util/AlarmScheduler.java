package pl.wp.sport.util;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.fragment.FragmentDialogRemoveAlert;
import pl.wp.sport.fragment.FragmentDialogSetAlert;

/**
 * Match reminders: hands alarms to the AlarmManager (they fire AlarmBroadcastReceiver at the match
 * start) and builds the dialog that sets or removes the alarm of one match.
 */
public class AlarmScheduler {

    /**
     * Returns false, scheduling nothing, when the match has already started.
     */
    public static boolean scheduleAlarm(Context context, AlarmLive alarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null || alarm.time <= System.currentTimeMillis()) {
            return false;
        }
        am.set(AlarmManager.RTC_WAKEUP, alarm.time, alarm.getPendingIntent(context));
        return true;
    }

    public static void cancelAlarm(Context context, long eventId) {
        AlarmLive.cancelPendingIntent(eventId, context);
    }

    /**
     * The remove dialog when an alarm is set for this match, else the set dialog. Accepting either
     * changes the stored alarms and raises ALARM_CHANGED, so the lists redraw their alarm icons.
     */
    public static DialogFragment createDialog(Context context, final ResultUniversal result, final AlarmLive.Type type, final int color) {
        final String title = getTitle(result);
        if (ApplicationSport.getAlarmsManager().isAlarmSet(result.getId())) {
            return FragmentDialogRemoveAlert.getInstance(title, new FragmentDialogRemoveAlert.IOnDialogSetAlertButtonsListener() {
                @Override
                public void onAccept() {
                    ApplicationSport.getAlarmsManager().removeAlarm(result.getId());
                    ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.ALARM_CHANGED, null);
                }
            });
        }
        return FragmentDialogSetAlert.getInstance(title, new FragmentDialogSetAlert.IOnDialogSetAlertButtonsListener() {
            @Override
            public void onAccept() {
                ApplicationSport.getAlarmsManager().setAlarm(new AlarmLive(result.getId(), result.getTimestampMillis(), title,
                        result.getLiveId(), type, color, result.getUrl()));
                ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.ALARM_CHANGED, null);
            }
        });
    }

    /**
     * "Home - Away" for matches of two teams, else the discipline.
     */
    private static String getTitle(ResultUniversal result) {
        if (result.getTeams() != null && result.getTeams().size() >= 2) {
            return result.getTeams().get(0).getName() + " - " + result.getTeams().get(1).getName();
        }
        return result.getDiscipline();
    }
}
