/*
 * Keeps the set of live-event alarms: each alarm is scheduled through AlarmScheduler and recorded
 * in a persistent map keyed by event id, which is saved after every change. All calls run
 * synchronously on the caller's thread under the map's lock; the executor and handler from the
 * base class are not used. getAlarms returns a new list, so the caller may change it freely.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.sport.util.AlarmScheduler;
import pl.wp.sport.data.model.alert.AlarmLive;

public class DataManagerAlarms extends ADataManager implements IDataManagerAlarms {

    private final DbHashMap<Long, AlarmLive> mAlarmsDbHashMap;

    public DataManagerAlarms(Context context, Executor executor, Handler handler) {
        super(context, executor, handler);

        this.mAlarmsDbHashMap = new DbHashMap<>(context, "DMA_mAlarmsDbHashMap1");
    }

    @Override
    public boolean isAlarmSet(long eventId) {
        mLog.d("isAlarmSet " + eventId);
        synchronized (mAlarmsDbHashMap.getLock()) {
            return mAlarmsDbHashMap.get().get(eventId) != null;
        }
    }

    @Override
    public void setAlarm(AlarmLive alarm) {
        mLog.d("setAlarm");
        // The alarm is stored only when scheduling reports success, so a failed schedule leaves
        // the map unchanged; a second alarm for the same eventId replaces the earlier entry.
        if (AlarmScheduler.scheduleAlarm(getContext(), alarm)) {
           synchronized (mAlarmsDbHashMap.getLock()) {
              mAlarmsDbHashMap.get().put(alarm.eventId, alarm);
              mAlarmsDbHashMap.save();
           }
        }
    }

    @Override
    public void removeAlarm(long eventId) {
        mLog.d("removeAlarm " + eventId);
        // The cancel is issued whether or not the map holds the id, and removing an absent id
        // still triggers a save.
        AlarmScheduler.cancelAlarm(getContext(), eventId);
        synchronized (mAlarmsDbHashMap.getLock()) {
            mAlarmsDbHashMap.get().remove(eventId);
            mAlarmsDbHashMap.save();
        }
    }

    @Override
    public List<AlarmLive> getAlarms() {
        mLog.d("getAlarms");
        List<AlarmLive> alarmLivesResult = new ArrayList<>();
        synchronized (mAlarmsDbHashMap.getLock()) {
            // Copying inside the lock gives a snapshot; later setAlarm or removeAlarm calls do not
            // change the returned list.
            alarmLivesResult.addAll(mAlarmsDbHashMap.get().values());
        }
        return alarmLivesResult;
    }
}
