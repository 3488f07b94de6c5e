/*
 * Maps an instant to the start of its broadcast day in the server's Warsaw time zone. A broadcast
 * day runs from 05:00 to 05:00 the following day.
 */
package pl.wp.android.tools.auxiliary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    public static final TimeZone SERVER_TIMEZONE=TimeZone.getTimeZone("Europe/Warsaw");
    public static final long DAY_MS=24*60*60*1000;

    public static final SimpleDateFormat sDateFormatterHHMM=new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat sDateFormatterDMY=new SimpleDateFormat("dd MMMM yyyy");
    public static final SimpleDateFormat sDateFormatterDMY2=new SimpleDateFormat("dd-MM-yyyy");

    public static Calendar toTvDay(long pTime) {
        Calendar lTvDay = Calendar.getInstance(SERVER_TIMEZONE);
        lTvDay.setTimeInMillis(pTime);
        // Times before 05:00 belong to the previous broadcast day. For example, 03:30 on day D
        // goes back 24 h to 03:30 on D−1 and then snaps to 05:00 on D−1, while 07:00 on D snaps to
        // 05:00 on D.
        if (lTvDay.get(Calendar.HOUR_OF_DAY)<5) {
            lTvDay.setTimeInMillis(lTvDay.getTimeInMillis()-DAY_MS);
        }
        lTvDay.set(Calendar.HOUR_OF_DAY, 5);
        lTvDay.set(Calendar.MINUTE, 0);
        lTvDay.set(Calendar.SECOND, 0);
        lTvDay.set(Calendar.MILLISECOND, 0);
        return lTvDay;
    }

    public static Calendar toTvDay(Date pTime) {
        return toTvDay(pTime.getTime());
    }
}
