package com.dorratra.beaconsdk;

class LogWriterThread extends Thread {
    /**
     * {@link CrashLogger} instance.
     */
    final CrashLogger logger;

    /**
     * The amount of time to wait between file updates.
     */
    private static final long LOG_SAVER_SLEEP_TIMEOUT = 30000L;

    /**
     * Creates a new log saver thread instance.
     *
     * @param logger {@link #logger} instance
     * @param name   thread name
     */
    LogWriterThread(CrashLogger logger, String name) {
        super(name);
        this.logger = logger;
    }

    @Override
    public void run() {
        super.run();
        try {
            for (; ; ) {
                synchronized (this) {
                    this.wait(LOG_SAVER_SLEEP_TIMEOUT);
                }
                logger.flush();
            }
        } catch (InterruptedException e) {
        } // finish
    }
}
