/*
 * Turns a timestamp in seconds into a label, comparing its calendar day with the device's current
 * day to pick the short or the dated pattern.
 */
package pl.wp.sport.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels for timestamps in seconds: "HH:mm" for today, "dd.MM.yyyy HH:mm" for other days.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatTime(long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        Calendar now = Calendar.getInstance();
        // Both fields must match: the same day of year in another year still gets the full date.
        boolean today = time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "dd.MM.yyyy HH:mm").format(new Date(seconds * 1000));
    }
}
