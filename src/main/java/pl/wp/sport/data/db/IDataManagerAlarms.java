package pl.wp.sport.data.db;

import java.util.List;

import pl.wp.sport.data.model.alert.AlarmLive;

public interface IDataManagerAlarms {

    /**
     * Dodaje dany alarm
     */
    public void setAlarm(AlarmLive alarmLive);

    /**
     * Usuwa dany alarm
     */
    public void removeAlarm(long eventId);

    /**
     * Sprawdza, czy dla danego modułu ustawiony jest alarm
     *
     * @return true/false
     */
    public boolean isAlarmSet(long eventId);

    /**
     * Returns the alarms. removeAlarm and isAlarmSet take a long id rather than an AlarmLive.
     */
    public List<AlarmLive> getAlarms();
}
