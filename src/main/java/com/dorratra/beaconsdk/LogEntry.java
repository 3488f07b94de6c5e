package com.dorratra.beaconsdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log entry.
 */
class LogEntry {

    /**
     * Time entry created.
     */
    long timestamp;

    /**
     * Log level.
     */
    int level;

    /**
     * Log tag.
     */
    String tag;

    /**
     * Log message.
     */
    String message;

    /**
     * Creates a new log entry.
     *
     * @param timestamp log time
     * @param level     log level
     * @param tag       log tag
     * @param message   log message
     */
    public LogEntry(long timestamp, int level, String tag, String message) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    /**
     * Get short string representation of current level
     *
     * @return short representation of {@link #level}
     */
    public String levelName() {
        String result = "?";
        switch (level) {
            default:
                break;
            case Log.VERBOSE:
                result = "V";
                break;
            case Log.DEBUG:
                result = "D";
                break;
            case Log.INFO:
                result = "I";
                break;
            case Log.WARN:
                result = "W";
                break;
            case Log.ERROR:
                result = "E";
                break;
            case 8:
                result = "A";
                break;
            case 7:
                result = "EX";
                break;
        }
        return result;
    }

    /**
     * Output format for log entry string representation.
     */
    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss.SSS";

    @Override
    public String toString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(timestamp)) + " "
                + levelName() + "/"
                + (this.tag != null ? this.tag : "?") + ": "
                + (this.message != null ? this.message : "?");
    }

}
