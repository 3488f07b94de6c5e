/*
 * Queues each entry on the CrashLogger singleton, stamped with the current wall-clock time; the
 * throwable itself is dropped, since BeaconLog already puts its stack trace into the message text.
 */
package com.dorratra.beaconsdk;

final class DefaultLogWriter implements LogWriter {

    @Override
    public void write(int level, String tag, String message) {
        CrashLogger.getInstance().enqueue(new LogEntry(System.currentTimeMillis(), level, tag, message));
    }

    @Override
    public void writeWithThrowable(int level, String tag, String message, Throwable throwable) {
        CrashLogger.getInstance().enqueue(new LogEntry(System.currentTimeMillis(), level, tag, message));
    }
}
