/*
 * Static logging front end gated by BeaconManager's logging switch. Messages get a fixed tag
 * prefix, go to a LogWriter that is lazily set to DefaultLogWriter, and are echoed to Logcat;
 * exception entries carry the full stack trace as text.
 */
package com.dorratra.beaconsdk;

import android.util.Log;

/**
 * All output is suppressed unless BeaconManager reports logging enabled.
 */
class BeaconLog {

    private static final LogWriter defaultWriter = new DefaultLogWriter();
    private static int minLevel = Log.VERBOSE;

    /**
     * Writer that receives the log entries; set to {@code DefaultLogWriter} when none is set.
     */
    private static LogWriter logWriter;

    public static void log(int level, String tag, String message, Throwable throwable) {
        if (!isEnabled()) return;
        if (minLevel > Log.ASSERT) return;

        if (tag != null) {
            // A tag "Scan" becomes "Dorratra.Beacons.Scan"; a null tag uses the bare prefix.
            tag = "Dorratra.Beacons." + tag;
        } else {
            tag = "Dorratra.Beacons";
        }

        // The text reads "message: " followed by the throwable's toString and one indented "at"
        // line per stack frame.
        String desc = (message != null ? message + ": " : "");
        desc += throwable.toString();
        if (throwable.getStackTrace() != null)
            for (StackTraceElement element : throwable.getStackTrace())
                desc += "\n    at " + element.toString();

        if (logWriter == null) {
            setWriter(defaultWriter);
        }
        if (logWriter != null) {
            logWriter.writeWithThrowable(level, tag, desc, throwable);
        }
        // Entries at any level other than Log.ERROR are also echoed to Logcat at error priority.
        if (level != Log.ERROR) {
            Log.e(tag, desc);
        }
    }

    public static void logFormatted(int level, String tag, String format, Object... args) {
        if (!isEnabled()) return;
        if (minLevel > level) return;
        if (format == null) return;

        if (tag != null) {
            tag = "Dorratra.Beacons." + tag;
        } else {
            tag = "Dorratra.Beacons";
        }

        String desc = format;
        // Formatting only runs when arguments are given, so a plain message such as "50% done" is
        // logged verbatim instead of being parsed as a format string.
        if (args.length > 0) {
            desc = String.format(format, args);
        }

        if (logWriter == null) {
            setWriter(defaultWriter);
        }
        // Log.ASSERT is 7, so levels up to Log.ERROR reach the writer here; level 8 reaches it
        // through log() instead.
        if (level < Log.ASSERT) {
            logWriter.write(level, tag, desc);
        }

        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, desc);
                break;
            case Log.DEBUG:
                Log.d(tag, desc);
                break;
            case Log.INFO:
                Log.i(tag, desc);
                break;
            case Log.WARN:
                Log.w(tag, desc);
                break;
            case Log.ERROR:
                Log.e(tag, desc);
                break;
            case 8:
                // Level 8 is turned into an AssertionError so the entry goes through log() with
                // the stack trace of this call.
                log(8, tag, desc, new AssertionError(desc));
                break;
        }
    }

    public static void logException(int level, Throwable exception) {
        log(level, null, null, exception);
    }

    public static void setWriter(LogWriter writer) {
        logWriter = writer;
    }

    public static void logVerbose(String message) {
        logFormatted(Log.VERBOSE, null, message);
    }

    public static void logVerboseTagged(String tag, String message) {
        logFormatted(Log.VERBOSE, tag, message);
    }

    public static boolean isEnabled() {
        return BeaconManager.getInstance().isLoggingEnabled();
    }

    public static void logDebug(String message) {
        logFormatted(Log.DEBUG, null, message);
    }

    public static void logInfo(String message) {
        logFormatted(Log.INFO, null, message);
    }

    public static void logWarning(String message) {
        logFormatted(Log.WARN, null, message);
    }

    public static void logError(String message) {
        logFormatted(Log.ERROR, null, message);
    }


}
