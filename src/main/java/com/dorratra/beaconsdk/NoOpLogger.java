/*
 * Given out by CrashLogger.getInstance while logging is disabled; each override is empty, so
 * entries are dropped and no thread starts.
 */
package com.dorratra.beaconsdk;

/**
 * NO OPERATION logger.
 */
class NoOpLogger extends CrashLogger {
    @Override
    void enqueue(LogEntry entry) {
    }

    @Override
    void flush() {
    }

    @Override
    void startSaver() {
    }

    @Override
    void stopSaver() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    }
}
