package com.dorratra.beaconsdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Application logger.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
    /**
     * Whether crash logging is enabled.
     */
    public static boolean enabled = false;

    /**
     * Shared logger instance.
     */
    private static CrashLogger instance;

    /**
     * Updates the file every 30 seconds.
     */
    private Thread saverThread;

    /**
     * Default exception handler used previously to chain system handlers.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Instance create time.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * List of pending entries.
     */
    private final LinkedList pendingLogs = new LinkedList();

    /**
     * Gets the current log instance if created, create a new one otherwise.
     *
     * @return current log instance
     */
    static synchronized CrashLogger getInstance() {
        if (!enabled && instance == null)
            instance = new NoOpLogger();

        if (instance == null) {
            instance = new CrashLogger();
            instance.startSaver();
        }

        if (enabled) {
            // Chain to the previous default handler
            Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (currentHandler instanceof CrashLogger) {
                instance.previousHandler = ((CrashLogger) currentHandler).previousHandler;
            } else
                instance.previousHandler = currentHandler;
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    /**
     * Root directory where logs are saved.
     */
    private static final String ROOT_DIRECTORY = "/examplecorp_logs/";

    /**
     * Date format for directories.
     */
    private static final String DIR_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Date format for files.
     */
    private static final String FILE_DATE_FORMAT = "HH-mm-ss.SSS";

    /**
     * Writes the logs into output log file.
     *
     * @param str log row to be written.
     */
    private void writeToFile(String str) {
        Date startDate = new Date(startTime);
        File dir = null;
        File file = null;
        FileLock locker = null;
        FileOutputStream fos = null;
        PrintWriter writer = null;

        if (Environment.getExternalStorageDirectory() != null) {
            // Get the new folder
            SimpleDateFormat formatter = new SimpleDateFormat(DIR_DATE_FORMAT, Locale.getDefault());
            dir = new File(Environment.getExternalStorageDirectory()
                    + ROOT_DIRECTORY + formatter.format(startDate));

            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    // Could not create folder
                    return;
                }
            }

            // Write to new file
            formatter = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.getDefault());
            file = new File(dir, "logs_" + formatter.format(startDate) + ".txt");
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        // Log file was not created
                        return;
                    }
                } catch (IOException e) {
                    // Log file cannot be created
                    return;
                }
            }

            try {
                // Write to file
                fos = new FileOutputStream(file, true);
                FileChannel chan = fos.getChannel();
                locker = chan.lock();
                writer = new PrintWriter(fos);
                writer.println(str);
            } catch (IOException e) {
                // Stream has been interrupted
            } finally {
                // Release resources
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // Could not release file handle
                    }
                }
                if (locker != null) {
                    try {
                        locker.release();
                    } catch (IOException e) {
                        // Could not release file lock
                    }
                }
            }
        }
    }

    /**
     * Adds an entry to the log file.
     *
     * @param entry new log entry
     */
    void enqueue(LogEntry entry) {
        synchronized (pendingLogs) {
            pendingLogs.add(entry);
        }
    }

    /**
     * Push log events to log file.
     */
    void flush() {
        synchronized (pendingLogs) {
            for (Object entry : pendingLogs) {
                writeToFile(entry.toString());
            }
            pendingLogs.clear();
        }
    }

    /**
     * Start log saver thread.
     */
    void startSaver() {
        if (saverThread == null) {
            saverThread = new LogWriterThread(this, "thread-task-saver");
            saverThread.start();
        }
    }

    /**
     * Stop log saver thread.
     */
    void stopSaver() {
        if (saverThread != null) {
            synchronized (saverThread) {
                saverThread.interrupt();
            }

            saverThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        BeaconLog.logInfo("Garbage collector has detected that this instance is no longer reachable.");
        stopSaver();
        flush();
        super.finalize();
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        BeaconLog.logException(Log.ERROR, ex);
        stopSaver();
        flush();

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
