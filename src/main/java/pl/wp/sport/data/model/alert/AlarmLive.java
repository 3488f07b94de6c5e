package pl.wp.sport.data.model.alert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import pl.wp.sport.broadcast.AlarmBroadcastReceiver;

/**
 * Klasa alarmLive. Służy do przechowywania wszystkich niezbędnych danych odnośnie transmisji live na żywo.
 */
public class AlarmLive implements Serializable {

    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_LIVE_ID = "EXTRA_LIVE_ID";
    public static final String EXTRA_COLOR = "EXTRA_COLOR";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_URL = "EXTRA_URL";
    /**
     * Tytuł eventLive.
     */
    public String title = "";
    /**
     * Identyfikator składający się z liczby live na żywo.
     */
    public final long eventId;
    /**
     * Identyfikator live.
     */
    public long liveId = -1;
    /**
     * Czas.
     */
    public final long time;
    /**
     * Kolor.
     */
    public int color = 0xFF43A52A;
    /**
     * Url.
     */
    public String url;
    /**
     * Typ.
     */
    public Type type;

    /**
     * Konstruktor, inicjujący.
     * @param eventId
     * Identyfikator składający się z liczby live na żywo.
     * @param time
     * Czas.
     * @param title
     * Tytuł eventLive.
     * @param liveId
     * Identyfikator live.
     * @param type
     * Typ.
     * @param color
     * Kolor.
     * @param url
     * Url.
     */
    public AlarmLive(final long eventId, final long time, final String title, final long liveId,
                     final AlarmLive.Type type, final int color, final String url) {
        this.eventId = eventId;

        this.liveId = liveId;

        this.type = type;

        this.time = time;

        this.title = title;

        this.color = color;

        this.url = url;
    }

    /**
     * Zwraca alarmLive w zależności od dostarczonej w extras, polach.
     * @param intent
     * Intencja, która spowodowała uruchomienie broadcastReceiver.
     * @return
     * AlarmLive.
     */
    public static AlarmLive createFromExtras(final Intent intent) {
        final String title = intent.getStringExtra(EXTRA_TITLE);
        final long id = intent.getLongExtra(EXTRA_EVENT_ID, -1);

        final long liveId = intent.getLongExtra(EXTRA_LIVE_ID, -1);

        final AlarmLive.Type type = (AlarmLive.Type) intent.getSerializableExtra(EXTRA_TYPE);

        // The default equals the field default, so an alarm sent without a color gets the same
        // color as a new instance.
        final int color = intent.getIntExtra(EXTRA_COLOR, 0xFF43A52A);

        final String url = intent.getStringExtra(EXTRA_URL);

        // Extras carry no time, so it is 0 here. Missing ids come back as -1, a missing type as
        // null, and a missing title as "".
        return new AlarmLive(id, 0, title == null ? "" : title, liveId, type, color, url);
    }

    /**
     * Anuluje oczekujący alarm o podanym identyfikatorze.
     * @param eventId
     * Identyfikator alarmu.
     * @param context
     * Kontekst
     */
    public static void cancelPendingIntent(final long eventId, final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

            // Extras are not part of PendingIntent matching, so this bare intent matches one built
            // by getPendingIntent when the request code is the same. That code there is the
            // eventId, so the same value must be passed here.
            PendingIntent pi = PendingIntent.getBroadcast(context, (int) eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            am.cancel(pi);
        }
    }

    /**
     * Identity is the eventId alone; two alarms for one event are equal whatever their other
     * fields.
     */
    @Override
    public int hashCode() {
        return (int) eventId;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof AlarmLive && eventId == ((AlarmLive) o).eventId;
    }

    /**
     * Zwraca PendingIntent alarmu.
     * @param context
     * Kontekst.
     * @return
     * PendingIntent.
     */
    public PendingIntent getPendingIntent(final Context context) {
        final Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

        intent.putExtra(EXTRA_EVENT_ID, eventId);

        intent.putExtra(EXTRA_TITLE, title);

        intent.putExtra(EXTRA_LIVE_ID, liveId);

        intent.putExtra(EXTRA_TYPE, type);

        intent.putExtra(EXTRA_COLOR, color);

        intent.putExtra(EXTRA_URL, url);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras, so
        // rescheduling an event overwrites the earlier alarm's data.
        return PendingIntent.getBroadcast(context, (int) eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Typ, enumaracja.
     */
    public enum Type {
        /**
         * Strona www.
         */
        WEBVIEW,
        /**
         * Relacja.
         */
        RELATION,
        /**
         * LiveBlog.
         */
        LIVEBLOG,
    }
}
