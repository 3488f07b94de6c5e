/*
 * Runs on the IntentService worker thread when started: it reads every stored live alarm from the
 * application's alarms manager and passes each one to AlarmScheduler to be scheduled again. The
 * intent's contents are ignored.
 */
package pl.wp.sport.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.data.model.alert.AlarmLive;
import pl.wp.sport.util.AlarmScheduler;

public class IntentServiceAlarms extends IntentService
{
  private final XdLog log = XdLog.getInstance("IntentServiceAlarms");
  
  public IntentServiceAlarms()
  {
    super("IntentServiceAlarms");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    log.d("onHandleIntent");
    List<AlarmLive> alarms = ApplicationSport.getAlarmsManager().getAlarms();
    for(AlarmLive alarm : alarms)
    {
      AlarmScheduler.scheduleAlarm(getApplicationContext(), alarm);
    }
  }
}
